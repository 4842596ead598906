package dev.duplicat.lumix.event.impl;

import dev.duplicat.lumix.event.Event;

/**
 * This event requests loading of the project's scripts
 */
public class LoadScriptsEvent implements Event {
}
