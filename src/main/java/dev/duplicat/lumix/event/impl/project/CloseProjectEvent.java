package dev.duplicat.lumix.event.impl.project;

import dev.duplicat.lumix.event.Event;

/**
 * This event is fired when the current project is closed
 */
public class CloseProjectEvent implements Event {
}
