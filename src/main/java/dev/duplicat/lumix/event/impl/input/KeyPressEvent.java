/*
 * Immutable event pairing an integer key code with an integer action code; neither value is
 * checked or mapped, only stored and returned.
 */
package dev.duplicat.lumix.event.impl.input;

import dev.duplicat.lumix.event.Event;

public class KeyPressEvent implements Event {

    private final int key;
    private final int action;

    public KeyPressEvent(int key, int action) {
        this.key = key;
        this.action = action;
    }

    public int getKey() {
        return key;
    }

    public int getAction() {
        return action;
    }
}
