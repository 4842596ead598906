package dev.duplicat.lumix.audio.listener;

import dev.duplicat.lumix.node.Export;

public class Listener {

    @Export
    private int index;

    /**
     * Leaves index at 0, the Java default for an int field.
     */
    public Listener() {

    }

    public Listener(int index) {
        this.index = index;
    }

    /**
     * Returns the index of the listener.
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }
}
