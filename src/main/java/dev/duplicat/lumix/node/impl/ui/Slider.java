/*
 * Drives a fill image and a handle image from one progress value. Each execute resolves the
 * optional references and clamps progress into 0 to 1. The FillDirection then rewrites their
 * anchors, and the base execute runs after that.
 */
package dev.duplicat.lumix.node.impl.ui;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.NodeReference;
import dev.duplicat.lumix.node.annotations.Range;

public class Slider extends Widget {
    @Export
    private NodeReference<Image> fillReference;
    @Export
    private NodeReference<Image> handleReference;
    @Export
    @Range
    private float progress;
    @Export
    private FillDirection direction = FillDirection.LEFT_TO_RIGHT;

    @Override
    public void execute(float delta) {
        Image fill = fillReference != null ? fillReference.get() : null;
        Image handle = handleReference != null ? handleReference.get() : null;

        // A null direction leaves both images untouched.
        if (direction != null) {
            // Only the drawn value is clamped: a stored progress of 1.5 stays 1.5 but draws as
            // full.
            float t = org.joml.Math.clamp(0f, 1f, progress);

            if (fill != null) {
                direction.applyFill(t, fill);
            }

            if (handle != null) {
                direction.applyHandle(t, handle);
            }
        }

        super.execute(delta);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
