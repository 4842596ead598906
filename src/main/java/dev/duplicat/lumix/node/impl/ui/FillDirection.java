/*
 * Places a fill image and a handle image inside their parent by rewriting their anchors from
 * progress fractions, for one of four directions. The fill's anchors span the progress range along
 * the main axis and the full extent across it. The handle is anchored at the progress point,
 * centred across the axis. Reversed directions mirror each value as 1 - value. Slider uses the
 * one-value fill and RangeSlider uses the min/max form.
 */
package dev.duplicat.lumix.node.impl.ui;

import org.joml.Vector2f;

public enum FillDirection {
    LEFT_TO_RIGHT {
        @Override
        void applyFill(float progress, Image fill) {
            // The one-value form is the range form starting at 0.
            applyFill(0f, progress, fill);
        }

        @Override
        void applyFill(float min, float max, Image fill) {
            fill.setAnchorMin(new Vector2f(min, 0f));
            fill.setAnchorMax(new Vector2f(max, 1f));
        }

        @Override
        void applyHandle(float progress, Image handle) {
            handle.setAnchor(new Vector2f(progress, 0.5f));
        }
    },
    RIGHT_TO_LEFT {
        @Override
        void applyFill(float progress, Image fill) {
            applyFill(0f, progress, fill);
        }

        @Override
        void applyFill(float min, float max, Image fill) {
            // Mirrored so the range grows from the right: min 0.2 and max 0.6 give x anchors from
            // 0.4 to 0.8.
            fill.setAnchorMin(new Vector2f(1f - max, 0f));
            fill.setAnchorMax(new Vector2f(1f - min, 1f));
        }

        @Override
        void applyHandle(float progress, Image handle) {
            handle.setAnchor(new Vector2f(1f - progress, 0.5f));
        }
    },
    TOP_TO_BOTTOM {
        @Override
        void applyFill(float progress, Image fill) {
            applyFill(0f, progress, fill);
        }

        @Override
        void applyFill(float min, float max, Image fill) {
            fill.setAnchorMin(new Vector2f(0f, min));
            fill.setAnchorMax(new Vector2f(1f, max));
        }

        @Override
        void applyHandle(float progress, Image handle) {
            handle.setAnchor(new Vector2f(0.5f, progress));
        }
    },
    BOTTOM_TO_TOP {
        @Override
        void applyFill(float progress, Image fill) {
            applyFill(0f, progress, fill);
        }

        @Override
        void applyFill(float min, float max, Image fill) {
            // Widget treats min y as the top, so this mirroring makes the fill grow upward from
            // the bottom edge.
            fill.setAnchorMin(new Vector2f(0f, 1f - max));
            fill.setAnchorMax(new Vector2f(1f, 1f - min));
        }

        @Override
        void applyHandle(float progress, Image handle) {
            // Progress 0.25 anchors the handle at y 0.75, a quarter of the way up from the bottom.
            handle.setAnchor(new Vector2f(0.5f, 1f - progress));
        }
    };

    abstract void applyFill(float progress, Image fill);
    abstract void applyFill(float min, float max, Image fill);
    abstract void applyHandle(float progress, Image handle);
}
