/*
 * Event carrying one float delta, set at construction and returned unchanged by its getter.
 */
package dev.duplicat.lumix.event.impl.run;

import dev.duplicat.lumix.event.Event;

public class RunUpdateEvent implements Event {

    private final float delta;

    public RunUpdateEvent(float delta) {
        this.delta = delta;
    }

    public float getDelta() {
        return delta;
    }
}
