/*
 * Typed reference that resolves a stored GUID to a VCA through the audio manager. A null GUID
 * gives null without a lookup. updateGUID returns a new VCAReference, leaving this one unchanged.
 */
package dev.duplicat.lumix.audio.reference.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.audio.entry.AudioEntryType;
import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.audio.impl.VCA;
import dev.duplicat.lumix.audio.reference.AudioEntryReference;

public class VCAReference extends AudioEntryReference<VCA> {

    public VCAReference() {

    }

    public VCAReference(AudioGUID guid) {
        super(guid);
    }

    @Override
    public VCA get() {
        // An unset GUID resolves to null.
        if (guid == null) {
            return null;
        }
        return Core.instance.getAudioManager().getVCA(guid);
    }

    @Override
    public AudioEntryType getType() {
        return AudioEntryType.VCA;
    }

    @Override
    public AudioEntryReference<VCA> updateGUID(AudioGUID guid) {
        return new VCAReference(guid);
    }
}
