/*
 * Typed reference that resolves a stored GUID to an EventDescription through the audio manager. A
 * null GUID returns null without a lookup. updateGUID creates a new EventReference instead of
 * changing the existing one.
 */
package dev.duplicat.lumix.audio.reference.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.audio.entry.AudioEntryType;
import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.audio.impl.EventDescription;
import dev.duplicat.lumix.audio.reference.AudioEntryReference;

public class EventReference extends AudioEntryReference<EventDescription> {
    public EventReference() {

    }

    public EventReference(AudioGUID guid) {
        super(guid);
    }

    @Override
    public EventDescription get() {
        // An unset GUID short-circuits to null.
        if (guid == null) {
            return null;
        }
        return Core.instance.getAudioManager().getEventDescription(guid);
    }

    @Override
    public AudioEntryType getType() {
        return AudioEntryType.EVENT;
    }

    @Override
    public AudioEntryReference<EventDescription> updateGUID(AudioGUID guid) {
        return new EventReference(guid);
    }
}
