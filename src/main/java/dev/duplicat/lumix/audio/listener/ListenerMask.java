package dev.duplicat.lumix.audio.listener;

import dev.duplicat.lumix.node.Export;

public class ListenerMask {

    @Export
    private int mask;

    public ListenerMask() {
        // All 32 bits set, so every layer is included by default.
        mask = -1;
    }

    /**
     * Starts from an empty mask, so only the listed layers are set.
     */
    public ListenerMask(int... layers) {
        for (int layer : layers) {
            // Java shift counts wrap modulo 32, so layer 32 sets the same bit as layer 0; repeated
            // layers are harmless.
            mask |= (1 << layer);
        }
    }

    /**
     * Checks if the mask includes the given layer.
     *
     * @param layer the layer
     * @return true if the mask includes the layer
     */
    public boolean includes(int layer) {
        return (mask & (1 << layer)) != 0;
    }

    /**
     * Toggles the given layer in the mask.
     *
     * @param layer the layer to toggle
     */
    public void toggle(int layer) {
        mask ^= (1 << layer);
    }

    /**
     * Returns the underlying mask.
     *
     * @return the mask
     */
    public int getMask() {
        return mask;
    }
}
