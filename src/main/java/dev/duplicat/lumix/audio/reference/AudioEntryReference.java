package dev.duplicat.lumix.audio.reference;

import dev.duplicat.lumix.audio.entry.AudioEntryType;
import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.node.Export;

/**
 * Stores only the guid, never the resolved object; the shown subclasses look it up again on every
 * get() and return a new instance from updateGUID instead of mutating this one.
 */
public abstract class AudioEntryReference<T> {

    @Export
    protected AudioGUID guid;

    /**
     * Leaves guid null, which every shown get() answers with null.
     */
    public AudioEntryReference() {

    }

    public AudioEntryReference(AudioGUID guid) {
        this.guid = guid;
    }

    /**
     * Returns the guid of the referenced audio entry.
     *
     * @return the guid
     */
    public AudioGUID getGuid() {
        return guid;
    }

    /**
     * Returns the referenced object.
     *
     * @return the referenced object
     */
    public abstract T get();

    /**
     * Returns the type of the referenced audio entry.
     *
     * @return the type
     */
    public abstract AudioEntryType getType();

    /**
     * Returns a new reference with the new guid.
     *
     * @param guid the guid
     * @return the new reference
     */
    public abstract AudioEntryReference<T> updateGUID(AudioGUID guid);
}
