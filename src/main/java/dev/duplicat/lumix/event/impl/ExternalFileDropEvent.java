/*
 * Event carrying a list of file paths; the list is stored and returned exactly as passed, not
 * copied.
 */
package dev.duplicat.lumix.event.impl;

import dev.duplicat.lumix.event.Event;

import java.nio.file.Path;
import java.util.List;

public class ExternalFileDropEvent implements Event {

    private final List<Path> files;

    public ExternalFileDropEvent(List<Path> files) {
        this.files = files;
    }

    public List<Path> getFiles() {
        return files;
    }
}
