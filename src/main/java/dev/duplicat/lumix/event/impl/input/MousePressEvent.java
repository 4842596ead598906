/*
 * Immutable event pairing an integer mouse button code with an integer action code, both kept
 * exactly as passed to the constructor.
 */
package dev.duplicat.lumix.event.impl.input;

import dev.duplicat.lumix.event.Event;

public class MousePressEvent implements Event {

    private final int button;
    private final int action;

    public MousePressEvent(int button, int action) {
        this.button = button;
        this.action = action;
    }

    public int getButton() {
        return button;
    }

    public int getAction() {
        return action;
    }
}
