/*
 * Turns a content length and an available space into the start offset that places the content at
 * the start, middle or end of that space.
 */
package dev.duplicat.lumix.node.impl.ui;

public enum Alignment {
    START {
        @Override
        public float resolve(float content, float space) {
            return 0f;
        }
    },
    CENTER {
        @Override
        public float resolve(float content, float space) {
            // Example: content 40 in space 100 gives 50 - 20 = 30; content wider than the space
            // gives a negative offset.
            return (space / 2f) - (content / 2f);
        }
    },
    END {
        @Override
        public float resolve(float content, float space) {
            return space - content;
        }
    };

    public abstract float resolve(float content, float space);
}
