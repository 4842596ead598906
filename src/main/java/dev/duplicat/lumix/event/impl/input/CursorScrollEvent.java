/*
 * Immutable event holding two scroll values, x and y, as doubles, stored unchanged and exposed
 * through the two getters.
 */
package dev.duplicat.lumix.event.impl.input;

import dev.duplicat.lumix.event.Event;

public class CursorScrollEvent implements Event {

    private final double x;
    private final double y;

    public CursorScrollEvent(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
