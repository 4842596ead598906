/*
 * Holds a path string and its AudioGUID in final fields, both marked for export;
 * getPathWithoutPrefix gives the path with its leading type prefix removed.
 */
package dev.duplicat.lumix.audio.entry;

import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.node.Export;

public class AudioEntry {

    @Export
    private final String path;
    @Export
    private final AudioGUID guid;

    public AudioEntry(final String path, final AudioGUID guid) {
        this.path = path;
        this.guid = guid;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Cuts after the first ":/", so "event:/Music/Theme" becomes "Music/Theme"; without ":/"
     * indexOf gives -1 and only the first character is dropped.
     */
    public String getPathWithoutPrefix() {
        return this.path.substring(this.path.indexOf(":/") + 2);
    }

    public AudioGUID getGuid() {
        return this.guid;
    }
}
