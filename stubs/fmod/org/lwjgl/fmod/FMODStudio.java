// Stand-in for LWJGL's FMOD Studio bindings (no native code, no sound): handles are keys into a table of the objects
// kept here. A bank file is UTF-8 text, one "path GUID" a line, which gives the bank's strings, events, buses and VCAs.
package org.lwjgl.fmod;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.lwjgl.PointerBuffer;

import static org.lwjgl.fmod.FMOD.*;

public class FMODStudio {

    public static final int FMOD_STUDIO_INIT_NORMAL = 0;

    public static final int FMOD_STUDIO_LOADING_STATE_UNLOADED = 1;
    public static final int FMOD_STUDIO_LOADING_STATE_LOADING = 2;
    public static final int FMOD_STUDIO_LOADING_STATE_LOADED = 3;

    public static final int FMOD_STUDIO_PLAYBACK_PLAYING = 0;
    public static final int FMOD_STUDIO_PLAYBACK_STOPPED = 2;
    public static final int FMOD_STUDIO_PLAYBACK_STARTING = 3;

    public static final int FMOD_STUDIO_STOP_ALLOWFADEOUT = 0;
    public static final int FMOD_STUDIO_STOP_IMMEDIATE = 1;

    private static final Map<Long, Handle> HANDLES = new HashMap<>();
    private static long lastHandle;

    private static final Predicate<Entry> EVENTS = e -> e.path.startsWith("event:/") || e.path.startsWith("snapshot:/");
    private static final Predicate<Entry> BUSES = e -> e.path.startsWith("bus:/");
    private static final Predicate<Entry> VCAS = e -> e.path.startsWith("vca:/");

    private static class Handle {
        final long handle = ++lastHandle;
        Studio studio;

        Handle(Studio studio) {
            this.studio = studio;
            HANDLES.put(this.handle, this);
        }
    }

    private static class Studio extends Handle {
        final Handle core = new Handle(this);
        final List<Bank> banks = new ArrayList<>();
        final Map<String, Entry> entries = new HashMap<>();

        Studio() {
            super(null);
            this.studio = this;
        }
    }

    private static class Bank extends Handle {
        final String file;
        final List<Entry> entries = new ArrayList<>();
        int sampleState = FMOD_STUDIO_LOADING_STATE_UNLOADED;

        Bank(Studio studio, String file) {
            super(studio);
            this.file = file;
        }

        String path() {
            return "bank:/" + Path.of(this.file).getFileName().toString().replaceFirst("\\.bank$", "");
        }
    }

    // a string of a bank: event, snapshot, bus, VCA or other
    private static class Entry extends Handle {
        final String path;
        final ByteBuffer guid;
        float volume = 1;
        int paused, mute, sampleState = FMOD_STUDIO_LOADING_STATE_UNLOADED;

        Entry(Studio studio, String path, ByteBuffer guid) {
            super(studio);
            this.path = path;
            this.guid = guid;
        }
    }

    private static class Instance extends Handle {
        final Entry event;
        final Map<String, Object> parameters = new HashMap<>();
        int state = FMOD_STUDIO_PLAYBACK_STOPPED, paused;
        float volume = 1, pitch = 1;
        boolean released;

        Instance(Entry event) {
            super(event.studio);
            this.event = event;
        }
    }

    private static <T> int ask(long handle, Class<T> type, ToIntFunction<T> action) {
        Object object = HANDLES.get(handle);
        return type.isInstance(object) ? action.applyAsInt(type.cast(object)) : FMOD_ERR_INVALID_HANDLE;
    }

    private static <T> int with(long handle, Class<T> type, Consumer<T> action) {
        return ask(handle, type, object -> {
            action.accept(object);
            return FMOD_OK;
        });
    }

    private static void put(IntBuffer buffer, int value) {
        if (buffer != null) buffer.put(buffer.position(), value);
    }

    private static void put(FloatBuffer buffer, float value) {
        if (buffer != null) buffer.put(buffer.position(), value);
    }

    private static int list(List<? extends Handle> items, PointerBuffer array, IntBuffer count) {
        int n = Math.min(items.size(), array.remaining());
        for (int i = 0; i < n; i++) array.put(array.position() + i, items.get(i).handle);
        put(count, n);
        return FMOD_OK;
    }

    /**
     * Writes as much of the text and its closing NUL as fits and reports the full length. It
     * returns FMOD_OK even when the text is cut short, where FMOD returns FMOD_ERR_TRUNCATED.
     */
    private static int string(String value, ByteBuffer buffer, IntBuffer retrieved) {
        byte[] bytes = (value + "\0").getBytes(StandardCharsets.UTF_8);
        if (buffer != null) buffer.put(buffer.position(), bytes, 0, Math.min(bytes.length, buffer.remaining()));
        put(retrieved, bytes.length);
        return FMOD_OK;
    }

    private static void id(Entry entry, FMOD_GUID id) {
        id.b.put(0, entry != null ? entry.guid : ByteBuffer.allocate(16), 0, 16);
    }

    private static ByteBuffer guid(String text) {
        String[] p = text.split("-");
        return ByteBuffer.allocate(16).order(ByteOrder.nativeOrder()).putInt(0, Integer.parseUnsignedInt(p[0], 16))
                .putShort(4, (short) Integer.parseInt(p[1], 16)).putShort(6, (short) Integer.parseInt(p[2], 16))
                .putLong(8, Long.parseUnsignedLong(p[3], 16));
    }

    private static Predicate<Entry> same(FMOD_GUID id) {
        ByteBuffer guid = ByteBuffer.allocate(16).put(0, id.b, 0, 16);
        return e -> e.guid.equals(guid);
    }

    private static List<Entry> entries(Bank bank, Predicate<Entry> filter) {
        return bank.entries.stream().filter(filter).toList();
    }

    private static List<Instance> instances(Predicate<Instance> filter) {
        return HANDLES.values().stream().filter(h -> h instanceof Instance i && filter.test(i)).map(Instance.class::cast).toList();
    }

    private static int find(long system, Predicate<Entry> filter, PointerBuffer out) {
        return ask(system, Studio.class, s -> s.banks.stream().flatMap(b -> b.entries.stream()).filter(filter).findFirst()
                .map(e -> {
                    out.put(out.position(), e.handle);
                    return FMOD_OK;
                }).orElse(FMOD_ERR_EVENT_NOTFOUND));
    }

    public static int FMOD_Studio_System_Create(PointerBuffer system, int headerversion) {
        system.put(system.position(), new Studio().handle);
        return FMOD_OK;
    }

    /**
     * Only checks the handle. The channel count and flags are ignored and nothing is set up,
     * unlike FMOD, which initializes the system here.
     */
    public static int FMOD_Studio_System_Initialize(long system, int maxchannels, int studioflags, int flags, long extradriverdata) {
        return with(system, Studio.class, s -> {});
    }

    public static int FMOD_Studio_System_Release(long system) {
        return with(system, Studio.class, s -> HANDLES.values().removeIf(h -> h.studio == s));
    }

    /**
     * Only removes instances that are both released and stopped. Nothing else, such as final
     * volumes or playback states, changes on update in this stub.
     */
    public static int FMOD_Studio_System_Update(long system) {
        return with(system, Studio.class, s -> HANDLES.values()
                .removeIf(h -> h instanceof Instance i && i.studio == s && i.released && i.state == FMOD_STUDIO_PLAYBACK_STOPPED));
    }

    public static int FMOD_Studio_System_GetCoreSystem(long system, PointerBuffer coresystem) {
        return with(system, Studio.class, s -> coresystem.put(coresystem.position(), s.core.handle));
    }

    /**
     * The flags are ignored, so loading is always synchronous even where FMOD would load in the
     * background. Any read error gives FMOD_ERR_FILE_NOTFOUND.
     */
    public static int FMOD_Studio_System_LoadBankFile(long system, CharSequence filename, int flags, PointerBuffer bank) {
        return ask(system, Studio.class, s -> {
            String file = filename.toString();
            if (s.banks.stream().anyMatch(b -> b.file.equals(file))) return FMOD_ERR_EVENT_ALREADY_LOADED;
            List<String> lines;
            try {
                lines = Files.readAllLines(Path.of(file));
            } catch (IOException e) {
                return FMOD_ERR_FILE_NOTFOUND;
            }
            Bank b = new Bank(s, file);
            try {
                for (String line : lines) {
                    String text = line.strip();
                    if (text.isEmpty()) continue;
                    int at = text.lastIndexOf(' ');
                    ByteBuffer guid = guid(text.substring(at + 1));
                    b.entries.add(s.entries.computeIfAbsent(text.substring(0, at).strip(), p -> new Entry(s, p, guid)));
                }
            } catch (RuntimeException e) {
                HANDLES.remove(b.handle);
                return FMOD_ERR_FILE_BAD;
            }
            s.banks.add(b);
            bank.put(bank.position(), b.handle);
            return FMOD_OK;
        });
    }

    public static int FMOD_Studio_System_GetBankCount(long system, IntBuffer count) {
        return with(system, Studio.class, s -> put(count, s.banks.size()));
    }

    public static int FMOD_Studio_System_GetBankList(long system, PointerBuffer array, IntBuffer count) {
        return ask(system, Studio.class, s -> list(s.banks, array, count));
    }

    /**
     * Matches the path only. FMOD also accepts a GUID string in braces here, which this stub
     * reports as FMOD_ERR_EVENT_NOTFOUND.
     */
    public static int FMOD_Studio_System_GetEvent(long system, CharSequence pathOrID, PointerBuffer event) {
        return find(system, EVENTS.and(e -> e.path.equals(pathOrID.toString())), event);
    }

    public static int FMOD_Studio_System_GetEventByID(long system, FMOD_GUID id, PointerBuffer event) {
        return find(system, EVENTS.and(same(id)), event);
    }

    public static int FMOD_Studio_System_GetBus(long system, CharSequence pathOrID, PointerBuffer bus) {
        return find(system, BUSES.and(e -> e.path.equals(pathOrID.toString())), bus);
    }

    public static int FMOD_Studio_System_GetBusByID(long system, FMOD_GUID id, PointerBuffer bus) {
        return find(system, BUSES.and(same(id)), bus);
    }

    public static int FMOD_Studio_System_GetVCA(long system, CharSequence pathOrID, PointerBuffer vca) {
        return find(system, VCAS.and(e -> e.path.equals(pathOrID.toString())), vca);
    }

    public static int FMOD_Studio_System_GetVCAByID(long system, FMOD_GUID id, PointerBuffer vca) {
        return find(system, VCAS.and(same(id)), vca);
    }

    /**
     * Global parameters are accepted and dropped whatever the name, where FMOD returns
     * FMOD_ERR_EVENT_NOTFOUND for a name it does not know.
     */
    public static int FMOD_Studio_System_SetParameterByName(long system, CharSequence name, float value, int ignoreseekspeed) {
        return with(system, Studio.class, s -> {});
    }

    public static int FMOD_Studio_System_SetParameterByNameWithLabel(long system, CharSequence name, CharSequence label, int ignoreseekspeed) {
        return with(system, Studio.class, s -> {});
    }

    /**
     * The listener index and attributes are neither checked nor kept, so any listener number
     * succeeds, where FMOD rejects an index outside the listener count with
     * FMOD_ERR_INVALID_PARAM.
     */
    public static int FMOD_Studio_System_SetListenerAttributes(long system, int listener, FMOD_3D_ATTRIBUTES attributes, FMOD_VECTOR attenuationposition) {
        return with(system, Studio.class, s -> {});
    }

    public static int FMOD_Studio_System_SetNumListeners(long system, int numlisteners) {
        return with(system, Studio.class, s -> {});
    }

    public static int FMOD_Studio_System_SetListenerWeight(long system, int listener, float weight) {
        return with(system, Studio.class, s -> {});
    }

    public static int FMOD_Studio_Bank_Unload(long bank) {
        return with(bank, Bank.class, b -> {
            b.studio.banks.remove(b);
            HANDLES.remove(b.handle);
        });
    }

    public static int FMOD_Studio_Bank_GetLoadingState(long bank, IntBuffer state) {
        return with(bank, Bank.class, b -> put(state, FMOD_STUDIO_LOADING_STATE_LOADED));
    }

    /**
     * Sample data is marked loaded at once. In FMOD this load is asynchronous, and the state reads
     * LOADING until it finishes.
     */
    public static int FMOD_Studio_Bank_LoadSampleData(long bank) {
        return with(bank, Bank.class, b -> b.sampleState = FMOD_STUDIO_LOADING_STATE_LOADED);
    }

    public static int FMOD_Studio_Bank_UnloadSampleData(long bank) {
        return with(bank, Bank.class, b -> b.sampleState = FMOD_STUDIO_LOADING_STATE_UNLOADED);
    }

    public static int FMOD_Studio_Bank_GetSampleLoadingState(long bank, IntBuffer state) {
        return with(bank, Bank.class, b -> put(state, b.sampleState));
    }

    public static int FMOD_Studio_Bank_GetPath(long bank, ByteBuffer path, IntBuffer retrieved) {
        return ask(bank, Bank.class, b -> string(b.path(), path, retrieved));
    }

    public static int FMOD_Studio_Bank_GetID(long bank, FMOD_GUID id) {
        return with(bank, Bank.class, b -> id(b.studio.entries.get(b.path()), id));
    }

    public static int FMOD_Studio_Bank_GetStringCount(long bank, IntBuffer count) {
        return with(bank, Bank.class, b -> put(count, b.entries.size()));
    }

    public static int FMOD_Studio_Bank_GetStringInfo(long bank, int index, FMOD_GUID id, ByteBuffer path, IntBuffer retrieved) {
        return ask(bank, Bank.class, b -> {
            if (index < 0 || index >= b.entries.size()) return FMOD_ERR_INVALID_PARAM;
            if (id != null) id(b.entries.get(index), id);
            return string(b.entries.get(index).path, path, retrieved);
        });
    }

    public static int FMOD_Studio_Bank_GetEventCount(long bank, IntBuffer count) {
        return with(bank, Bank.class, b -> put(count, entries(b, EVENTS).size()));
    }

    public static int FMOD_Studio_Bank_GetEventList(long bank, PointerBuffer array, IntBuffer count) {
        return ask(bank, Bank.class, b -> list(entries(b, EVENTS), array, count));
    }

    public static int FMOD_Studio_Bank_GetBusCount(long bank, IntBuffer count) {
        return with(bank, Bank.class, b -> put(count, entries(b, BUSES).size()));
    }

    public static int FMOD_Studio_Bank_GetBusList(long bank, PointerBuffer array, IntBuffer count) {
        return ask(bank, Bank.class, b -> list(entries(b, BUSES), array, count));
    }

    public static int FMOD_Studio_Bank_GetVCACount(long bank, IntBuffer count) {
        return with(bank, Bank.class, b -> put(count, entries(b, VCAS).size()));
    }

    public static int FMOD_Studio_Bank_GetVCAList(long bank, PointerBuffer array, IntBuffer count) {
        return ask(bank, Bank.class, b -> list(entries(b, VCAS), array, count));
    }

    public static int FMOD_Studio_EventDescription_GetPath(long event, ByteBuffer path, IntBuffer retrieved) {
        return ask(event, Entry.class, e -> string(e.path, path, retrieved));
    }

    public static int FMOD_Studio_EventDescription_GetID(long event, FMOD_GUID id) {
        return with(event, Entry.class, e -> id(e, id));
    }

    public static int FMOD_Studio_EventDescription_CreateInstance(long event, PointerBuffer instance) {
        return with(event, Entry.class, e -> instance.put(instance.position(), new Instance(e).handle));
    }

    public static int FMOD_Studio_EventDescription_GetInstanceCount(long event, IntBuffer count) {
        return with(event, Entry.class, e -> put(count, instances(i -> i.event == e).size()));
    }

    public static int FMOD_Studio_EventDescription_GetInstanceList(long event, PointerBuffer array, IntBuffer count) {
        return ask(event, Entry.class, e -> list(instances(i -> i.event == e), array, count));
    }

    public static int FMOD_Studio_EventDescription_ReleaseAllInstances(long event) {
        return with(event, Entry.class, e -> instances(i -> i.event == e).forEach(i -> {
            i.state = FMOD_STUDIO_PLAYBACK_STOPPED;
            i.released = true;
        }));
    }

    public static int FMOD_Studio_EventDescription_LoadSampleData(long event) {
        return with(event, Entry.class, e -> e.sampleState = FMOD_STUDIO_LOADING_STATE_LOADED);
    }

    public static int FMOD_Studio_EventDescription_UnloadSampleData(long event) {
        return with(event, Entry.class, e -> e.sampleState = FMOD_STUDIO_LOADING_STATE_UNLOADED);
    }

    public static int FMOD_Studio_EventDescription_GetSampleLoadingState(long event, IntBuffer state) {
        return with(event, Entry.class, e -> put(state, e.sampleState));
    }

    public static int FMOD_Studio_EventDescription_IsSnapshot(long event, IntBuffer snapshot) {
        return with(event, Entry.class, e -> put(snapshot, e.path.startsWith("snapshot:/") ? 1 : 0));
    }

    /**
     * Is3D, IsDopplerEnabled, IsOneshot, HasSustainPoint and GetSoundSize report 0 for every
     * event, where FMOD reports the event's own authored properties.
     */
    public static int FMOD_Studio_EventDescription_Is3D(long event, IntBuffer is3D) {
        return with(event, Entry.class, e -> put(is3D, 0));
    }

    public static int FMOD_Studio_EventDescription_IsDopplerEnabled(long event, IntBuffer doppler) {
        return with(event, Entry.class, e -> put(doppler, 0));
    }

    public static int FMOD_Studio_EventDescription_IsOneshot(long event, IntBuffer oneshot) {
        return with(event, Entry.class, e -> put(oneshot, 0));
    }

    public static int FMOD_Studio_EventDescription_HasSustainPoint(long event, IntBuffer sustainPoint) {
        return with(event, Entry.class, e -> put(sustainPoint, 0));
    }

    public static int FMOD_Studio_EventDescription_GetSoundSize(long event, FloatBuffer size) {
        return with(event, Entry.class, e -> put(size, 0));
    }

    /**
     * Fixed at 1 and 20 for every event, where FMOD gives the distances authored for it.
     */
    public static int FMOD_Studio_EventDescription_GetMinMaxDistance(long event, FloatBuffer min, FloatBuffer max) {
        return with(event, Entry.class, e -> {
            put(min, 1);
            put(max, 20);
        });
    }

    public static int FMOD_Studio_Bus_GetPath(long bus, ByteBuffer path, IntBuffer retrieved) {
        return FMOD_Studio_EventDescription_GetPath(bus, path, retrieved);
    }

    public static int FMOD_Studio_Bus_GetID(long bus, FMOD_GUID id) {
        return FMOD_Studio_EventDescription_GetID(bus, id);
    }

    public static int FMOD_Studio_Bus_SetPaused(long bus, int paused) {
        return with(bus, Entry.class, e -> e.paused = paused);
    }

    public static int FMOD_Studio_Bus_GetPaused(long bus, IntBuffer paused) {
        return with(bus, Entry.class, e -> put(paused, e.paused));
    }

    public static int FMOD_Studio_Bus_SetMute(long bus, int mute) {
        return with(bus, Entry.class, e -> e.mute = mute);
    }

    public static int FMOD_Studio_Bus_GetMute(long bus, IntBuffer mute) {
        return with(bus, Entry.class, e -> put(mute, e.mute));
    }

    public static int FMOD_Studio_Bus_SetVolume(long bus, float volume) {
        return with(bus, Entry.class, e -> e.volume = volume);
    }

    /**
     * The final volume is just the set volume. In FMOD it also takes in VCAs and parent buses and
     * is refreshed by the update.
     */
    public static int FMOD_Studio_Bus_GetVolume(long bus, FloatBuffer volume, FloatBuffer finalvolume) {
        return with(bus, Entry.class, e -> {
            put(volume, e.volume);
            put(finalvolume, e.volume);
        });
    }

    // the master bus "bus:/" stops every instance; the stand-in routes no event to other buses
    public static int FMOD_Studio_Bus_StopAllEvents(long bus, int mode) {
        return with(bus, Entry.class, e -> instances(i -> i.studio == e.studio && e.path.equals("bus:/"))
                .forEach(i -> i.state = FMOD_STUDIO_PLAYBACK_STOPPED));
    }

    public static int FMOD_Studio_VCA_GetPath(long vca, ByteBuffer path, IntBuffer retrieved) {
        return FMOD_Studio_EventDescription_GetPath(vca, path, retrieved);
    }

    public static int FMOD_Studio_VCA_GetID(long vca, FMOD_GUID id) {
        return FMOD_Studio_EventDescription_GetID(vca, id);
    }

    public static int FMOD_Studio_VCA_SetVolume(long vca, float volume) {
        return FMOD_Studio_Bus_SetVolume(vca, volume);
    }

    public static int FMOD_Studio_VCA_GetVolume(long vca, FloatBuffer volume, FloatBuffer finalvolume) {
        return FMOD_Studio_Bus_GetVolume(vca, volume, finalvolume);
    }

    /**
     * Goes straight to PLAYING, where FMOD reports STARTING until the next update has processed
     * the start.
     */
    public static int FMOD_Studio_EventInstance_Start(long instance) {
        return with(instance, Instance.class, i -> i.state = FMOD_STUDIO_PLAYBACK_PLAYING);
    }

    /**
     * The mode is ignored, so even ALLOWFADEOUT stops at once, where FMOD reports STOPPING while
     * the fade-out plays.
     */
    public static int FMOD_Studio_EventInstance_Stop(long instance, int mode) {
        return with(instance, Instance.class, i -> i.state = FMOD_STUDIO_PLAYBACK_STOPPED);
    }

    // destroyed by the next update once stopped
    public static int FMOD_Studio_EventInstance_Release(long instance) {
        return with(instance, Instance.class, i -> i.released = true);
    }

    public static int FMOD_Studio_EventInstance_GetPlaybackState(long instance, IntBuffer state) {
        return with(instance, Instance.class, i -> put(state, i.state));
    }

    public static int FMOD_Studio_EventInstance_KeyOff(long instance) {
        return with(instance, Instance.class, i -> {});
    }

    public static int FMOD_Studio_EventInstance_SetPaused(long instance, int paused) {
        return with(instance, Instance.class, i -> i.paused = paused);
    }

    public static int FMOD_Studio_EventInstance_GetPaused(long instance, IntBuffer paused) {
        return with(instance, Instance.class, i -> put(paused, i.paused));
    }

    public static int FMOD_Studio_EventInstance_SetPitch(long instance, float pitch) {
        return with(instance, Instance.class, i -> i.pitch = pitch);
    }

    /**
     * The final pitch repeats the set pitch, without the modulation that FMOD folds in.
     */
    public static int FMOD_Studio_EventInstance_GetPitch(long instance, FloatBuffer pitch, FloatBuffer finalpitch) {
        return with(instance, Instance.class, i -> {
            put(pitch, i.pitch);
            put(finalpitch, i.pitch);
        });
    }

    public static int FMOD_Studio_EventInstance_SetVolume(long instance, float volume) {
        return with(instance, Instance.class, i -> i.volume = volume);
    }

    public static int FMOD_Studio_EventInstance_GetVolume(long instance, FloatBuffer volume, FloatBuffer finalvolume) {
        return with(instance, Instance.class, i -> {
            put(volume, i.volume);
            put(finalvolume, i.volume);
        });
    }

    public static int FMOD_Studio_EventInstance_Set3DAttributes(long instance, FMOD_3D_ATTRIBUTES attributes) {
        return with(instance, Instance.class, i -> {});
    }

    public static int FMOD_Studio_EventInstance_SetListenerMask(long instance, int mask) {
        return with(instance, Instance.class, i -> {});
    }

    public static int FMOD_Studio_EventInstance_GetMinMaxDistance(long instance, FloatBuffer min, FloatBuffer max) {
        return ask(instance, Instance.class, i -> FMOD_Studio_EventDescription_GetMinMaxDistance(i.event.handle, min, max));
    }

    /**
     * Any name is stored, where FMOD returns FMOD_ERR_EVENT_NOTFOUND for a parameter the event
     * does not have.
     */
    public static int FMOD_Studio_EventInstance_SetParameterByName(long instance, CharSequence name, float value, int ignoreseekspeed) {
        return with(instance, Instance.class, i -> i.parameters.put(name.toString(), value));
    }

    public static int FMOD_Studio_EventInstance_SetParameterByNameWithLabel(long instance, CharSequence name, CharSequence label, int ignoreseekspeed) {
        return with(instance, Instance.class, i -> i.parameters.put(name.toString(), label.toString()));
    }
}
