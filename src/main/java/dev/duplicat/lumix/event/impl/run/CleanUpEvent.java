/*
 * Marker event with no data; listeners react to its class alone.
 */
package dev.duplicat.lumix.event.impl.run;

import dev.duplicat.lumix.event.Event;

public class CleanUpEvent implements Event {}
