/*
 * Marker event with no fields; listeners act on its class alone.
 */
package dev.duplicat.lumix.event.impl.stage;

import dev.duplicat.lumix.event.Event;

public class RestoreSnapshotEvent implements Event {
}
