/*
 * Typed reference that turns a stored GUID into a loaded Bank. Unlike the other reference kinds,
 * it looks the GUID up in the audio entry manager and then loads the bank by that entry's path. A
 * missing GUID or unknown entry yields null, and updateGUID returns a new reference rather than
 * changing this one.
 */
package dev.duplicat.lumix.audio.reference.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.audio.AudioManager;
import dev.duplicat.lumix.audio.entry.AudioEntry;
import dev.duplicat.lumix.audio.entry.AudioEntryManager;
import dev.duplicat.lumix.audio.entry.AudioEntryType;
import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.audio.impl.Bank;
import dev.duplicat.lumix.audio.reference.AudioEntryReference;

public class BankReference extends AudioEntryReference<Bank> {

    public BankReference() {

    }

    public BankReference(AudioGUID guid) {
        super(guid);
    }

    @Override
    public Bank get() {
        AudioManager audioManager = Core.instance.getAudioManager();
        AudioEntryManager audioEntryManager = audioManager.getAudioEntryManager();
        // With no GUID there is nothing to look up, so null is returned before any entry lookup.
        if (guid == null) {
            return null;
        }
        AudioEntry entry = audioEntryManager.get(guid);
        // A GUID with no registered entry resolves to null.
        if (entry == null) {
            return null;
        }
        // loadBank is given the entry's path with its prefix removed.
        return audioManager.loadBank(entry.getPathWithoutPrefix());
    }

    @Override
    public AudioEntryType getType() {
        return AudioEntryType.BANK;
    }

    @Override
    public AudioEntryReference<Bank> updateGUID(AudioGUID guid) {
        return new BankReference(guid);
    }
}
