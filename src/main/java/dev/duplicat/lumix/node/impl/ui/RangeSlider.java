/*
 * Drives a fill image and two handle images from a pair of progress values. Each execute resolves
 * the three optional node references and clamps the values. It then hands them to the
 * FillDirection to rewrite anchors, and only after that runs the base widget execute. The setters
 * store raw values, so clamping applies only to what is drawn.
 */
package dev.duplicat.lumix.node.impl.ui;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.NodeReference;
import dev.duplicat.lumix.node.annotations.Range;

public class RangeSlider extends Widget {
    @Export
    private NodeReference<Image> fillReference;
    @Export
    private NodeReference<Image> minHandleReference;
    @Export
    private NodeReference<Image> maxHandleReference;
    @Export
    @Range
    private float minProgress;
    @Export
    @Range
    private float maxProgress;
    @Export
    private FillDirection direction = FillDirection.LEFT_TO_RIGHT;

    @Override
    public void execute(float delta) {
        // Any unset reference is skipped, so a slider without handles still updates its fill.
        Image fill = fillReference != null ? fillReference.get() : null;
        Image minHandle = minHandleReference != null ? minHandleReference.get() : null;
        Image maxHandle = maxHandleReference != null ? maxHandleReference.get() : null;

        // A null direction leaves all three images untouched.
        if (direction != null) {
            float min = org.joml.Math.clamp(0f, 1f, minProgress);
            // Max is clamped to at least min, so min 0.7 and max 0.3 draw as an empty range at
            // 0.7.
            float max = org.joml.Math.clamp(min, 1f, maxProgress);

            if (fill != null) {
                direction.applyFill(min, max, fill);
            }

            if (minHandle != null) {
                direction.applyHandle(min, minHandle);
            }

            if (maxHandle != null) {
                direction.applyHandle(max, maxHandle);
            }
        }

        // Unlike the layout classes, the base execute runs last here.
        super.execute(delta);
    }

    public float getMinProgress() {
        return minProgress;
    }

    public void setMinProgress(float minProgress) {
        this.minProgress = minProgress;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }
}
