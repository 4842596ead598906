/*
 * Marker event with no fields; listeners react to its type alone.
 */
package dev.duplicat.lumix.event.impl.run;

import dev.duplicat.lumix.event.Event;

public class RunInitEvent implements Event {
}
