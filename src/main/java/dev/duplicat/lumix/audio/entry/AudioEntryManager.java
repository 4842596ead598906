/*
 * Keeps an in-memory index of entries keyed by GUID, rebuilt from a string bank and queried by
 * GUID or by path prefix.
 */
package dev.duplicat.lumix.audio.entry;

import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.audio.impl.Bank;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioEntryManager {

    private final Map<AudioGUID, AudioEntry> registry = new HashMap<>();

    /**
     * A null bank leaves the current registry untouched. Otherwise the registry is emptied first,
     * so no entry from an earlier bank survives; entries that fail to read come back null and are
     * skipped.
     */
    public void reloadEntries(final Bank stringBank) {
        if (stringBank == null) return;

        this.clear();

        for (int i = 0; i < stringBank.getEntryCount(); i++) {
            AudioEntry entry = stringBank.getEntry(i);

            if (entry == null) continue;

            this.register(entry);
        }
    }

    private void register(final AudioEntry audioEntry) {
        // A repeated GUID overwrites the earlier entry, so the highest index wins.
        this.registry.put(audioEntry.getGuid(), audioEntry);
    }

    public AudioEntry get(final AudioGUID guid) {
        return this.registry.get(guid);
    }

    /**
     * Scans every entry on each call and returns an unmodifiable list in HashMap order; EVENT, for
     * example, keeps only paths starting with "event:/".
     */
    public List<AudioEntry> getByType(final AudioEntryType type) {
        return this.registry.values()
                .stream()
                .filter(entry -> entry.getPath().startsWith(type.getPrefix()))
                .toList();
    }

    private void clear() {
        this.registry.clear();
    }
}
