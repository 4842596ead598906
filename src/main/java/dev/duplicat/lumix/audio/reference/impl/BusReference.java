/*
 * Typed reference that resolves a stored GUID to a Bus through the audio manager. A null GUID
 * gives null without any lookup. updateGUID builds a fresh reference, leaving this one unchanged.
 */
package dev.duplicat.lumix.audio.reference.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.audio.entry.AudioEntryType;
import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.audio.impl.Bus;
import dev.duplicat.lumix.audio.reference.AudioEntryReference;

public class BusReference extends AudioEntryReference<Bus> {
    public BusReference() {

    }

    public BusReference(AudioGUID guid) {
        super(guid);
    }

    @Override
    public Bus get() {
        // An unset GUID resolves to null instead of reaching the audio manager.
        if (guid == null) {
            return null;
        }
        return Core.instance.getAudioManager().getBus(guid);
    }

    @Override
    public AudioEntryType getType() {
        return AudioEntryType.BUS;
    }

    @Override
    public AudioEntryReference<Bus> updateGUID(AudioGUID guid) {
        return new BusReference(guid);
    }
}
