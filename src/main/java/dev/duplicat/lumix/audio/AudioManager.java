/*
 * Wraps one FMOD Studio system handle and exposes bank loading, event, bus and VCA lookups, global
 * parameters, listener placement and per-frame updating to the rest of the engine. init creates
 * and initializes the native system. It then loads the current project's master and strings banks,
 * and reloads them whenever a project is opened. Almost every call reads the shared system field,
 * where 0 means no usable system, and those calls quietly do nothing or return null, zero or an
 * empty list. Native results are returned through MemoryStack buffers that live only inside each
 * try block.
 */
package dev.duplicat.lumix.audio;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.SettingsAsset;
import dev.duplicat.lumix.audio.entry.AudioEntryManager;
import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.audio.impl.Bank;
import dev.duplicat.lumix.audio.impl.Bus;
import dev.duplicat.lumix.audio.impl.EventDescription;
import dev.duplicat.lumix.audio.impl.EventInstance;
import dev.duplicat.lumix.audio.impl.VCA;
import dev.duplicat.lumix.audio.listener.Listener;
import dev.duplicat.lumix.audio.reference.impl.EventReference;
import dev.duplicat.lumix.event.impl.project.OpenProjectEvent;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.project.Project;
import dev.duplicat.lumix.util.FMODLoader;

import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.lwjgl.PointerBuffer;
import org.lwjgl.fmod.FMOD;
import org.lwjgl.fmod.FMODStudio;
import org.lwjgl.fmod.FMOD_3D_ATTRIBUTES;
import org.lwjgl.fmod.FMOD_VECTOR;
import org.lwjgl.system.MemoryStack;

import static org.lwjgl.system.MemoryStack.stackPush;

public class AudioManager {

    /**
     * Owns the entries built from the strings bank; reloadBanks refreshes it each time the banks
     * change.
     */
    private AudioEntryManager audioEntryManager = new AudioEntryManager();
    /**
     * Native FMOD Studio system handle; 0 until init succeeds, and reset to 0 when initialization
     * fails so later calls become no-ops.
     */
    private long system;

    /**
     * Handles to the currently loaded master bank and its strings bank. Both are null when no
     * project or settings are available, or when loading failed.
     */
    private Bank masterBank;
    private Bank masterStringBank;

    /**
     * Must run before any other call is useful; if either native step fails, it logs, leaves
     * system at 0 and returns before hooking project-open reloads.
     */
    public void init() {
        FMODLoader.init();

        try (MemoryStack stack = stackPush()) {
            // One-slot pointer buffer on the thread's memory stack that receives the created
            // system handle; it is freed when the try block exits, so the handle is copied out
            // first.
            PointerBuffer systemBuffer = stack.mallocPointer(1);

            // header version the FMOD Studio system is created against
            int result = FMODStudio.FMOD_Studio_System_Create(systemBuffer, FMOD.FMOD_VERSION);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to create FMOD system: " + FMOD.FMOD_ErrorString(result));
                return;
            }

            // Copy the handle out of the stack buffer while it is still valid.
            system = systemBuffer.get(0);

            // Allows up to 512 channels with normal Studio and core flags; the final 0 means no
            // extra driver data.
            result = FMODStudio.FMOD_Studio_System_Initialize(system, 512, FMODStudio.FMOD_STUDIO_INIT_NORMAL, FMOD.FMOD_INIT_NORMAL, 0);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to initialize FMOD system: " + FMOD.FMOD_ErrorString(result));
                // release is called while system still holds the handle, because release returns
                // early once system is 0; only afterwards is the field cleared.
                release();
                system = 0;
                return;
            }
        }

        // Registered only after successful initialization, so every opened project triggers a
        // fresh load of its banks.
        Core.instance.getEventBus().register(OpenProjectEvent.class, event -> {
           reloadBanks();
        });
        // Load banks for whatever project is already current at startup.
        reloadBanks();
    }

    /**
     * Returns the low-level core system behind the Studio system, or 0 if FMOD reports an error.
     */
    private long getCoreSystem() {
        try (MemoryStack stack = stackPush()) {
            PointerBuffer coreSystemBuffer = stack.mallocPointer(1);

            int result = FMODStudio.FMOD_Studio_System_GetCoreSystem(system, coreSystemBuffer);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to get core system: " + FMOD.FMOD_ErrorString(result));
                return 0;
            }

            return coreSystemBuffer.get(0);
        }
    }

    /**
     * Unloads the old banks before loading new ones, so a previous project's banks never stay
     * alongside the new project's. Stops after unloading if there is no current project or no
     * project settings.
     */
    public void reloadBanks() {
        if (system == 0)
            return;

        if (masterBank != null)
            masterBank.unload();
        if (masterStringBank != null)
            masterStringBank.unload();

        // Cleared after unloading so an early return below leaves no stale handles.
        masterBank = null;
        masterStringBank = null;

        Project project = Core.instance.getProjectManager().getCurrentProject();

        if (project == null)
            return;

        SettingsAsset settingsAsset = project.getProjectSettings();

        if (settingsAsset == null)
            return;

        String master = settingsAsset.getFmodMasterBank();

        // The strings bank name is the master name plus ".strings"; for example "Master" loads
        // "Master.bank" and then "Master.strings.bank". FMOD uses the strings bank to resolve the
        // path-based lookups below.
        masterBank = this.loadBank(master);
        masterStringBank = this.loadBank(master + ".strings");

        // Entries are rebuilt from the strings bank just loaded, which is null if that load
        // failed.
        audioEntryManager.reloadEntries(masterStringBank);
    }

    /**
     * Loads "<name>.bank" from the current project's FMOD banks folder and wraps the native
     * handle. Returns null, after logging, when the folder is unset or FMOD rejects the file.
     */
    public Bank loadBank(String name) {
        if (system == 0)
            return null;

        Project project = Core.instance.getProjectManager().getCurrentProject();

        Path fmodBanksPath = project.getFMODBanksPath();

        if (fmodBanksPath == null) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to load bank file '" + name + "': FMOD banks path has not been set.");
            return null;
        }

        // The ".bank" extension is always appended here, so callers pass the bare bank name.
        Path bankPath = fmodBanksPath.resolve(name + ".bank");

        try (MemoryStack stack = stackPush()) {
            PointerBuffer bankBuffer = stack.mallocPointer(1);

            // The absolute path is passed so the file is found regardless of the working
            // directory; flags 0 gives a normal blocking load.
            int result = FMODStudio.FMOD_Studio_System_LoadBankFile(system, bankPath.toAbsolutePath().toString(), 0, bankBuffer);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to load bank file '" + name + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }

            Core.instance.getLogManager().log(LogType.INFO, "Loaded bank file '" + name + "' successfully.");

            return new Bank(bankBuffer.get(0));
        }
    }

    /**
     * Looks up an event by its path string. FMOD can resolve the path only while the matching
     * strings bank is loaded. Logs an error and returns null if FMOD reports a failure.
     */
    public EventDescription getEventDescription(String path) {
        if (system == 0)
            return null;

        try (MemoryStack stack = stackPush()) {
            PointerBuffer eventDescriptionBuffer = stack.mallocPointer(1);

            int result = FMODStudio.FMOD_Studio_System_GetEvent(system, path, eventDescriptionBuffer);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to load event description '" + path + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }

            return new EventDescription(eventDescriptionBuffer.get(0));
        }
    }

    /**
     * Same lookup by GUID; the GUID struct is written onto the same stack frame, so it is valid
     * only for this call.
     */
    public EventDescription getEventDescription(AudioGUID id) {
        if (system == 0)
            return null;

        try (MemoryStack stack = stackPush()) {
            PointerBuffer eventDescriptionBuffer = stack.mallocPointer(1);

            int result = FMODStudio.FMOD_Studio_System_GetEventByID(system, id.get(stack), eventDescriptionBuffer);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to load event description '" + id + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }

            return new EventDescription(eventDescriptionBuffer.get(0));
        }
    }

    /**
     * Resolves the reference to a description and creates a new instance from it. The caller owns
     * the instance and must start and release it.
     */
    public EventInstance getEventInstance(EventReference eventReference) {
        EventDescription eventDescription = eventReference.get();

        return eventDescription.createInstance();
    }

    /**
     * Collects the event descriptions of every loaded bank into one list; with no system or no
     * banks the list is empty.
     */
    public List<EventDescription> getEventDescriptions() {
        List<EventDescription> eventDescriptions = new ArrayList<>();

        if (system == 0)
            return eventDescriptions;

        List<Bank> banks = getLoadedBanks();

        for (Bank bank : banks) {
            List<EventDescription> bankEventDescriptions = bank.getEventDescriptions();

            eventDescriptions.addAll(bankEventDescriptions);
        }

        return eventDescriptions;
    }

    /**
     * Looks up a mixer bus by path, returning null and logging an error on failure. The GUID
     * overload below works the same way.
     */
    public Bus getBus(String path) {
        if (system == 0)
            return null;

        try (MemoryStack stack = stackPush()) {
            PointerBuffer busBuffer = stack.mallocPointer(1);

            int result = FMODStudio.FMOD_Studio_System_GetBus(system, path, busBuffer);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to load bus '" + path + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }

            return new Bus(busBuffer.get(0));
        }
    }

    public Bus getBus(AudioGUID id) {
        if (system == 0)
            return null;

        try (MemoryStack stack = stackPush()) {
            PointerBuffer busBuffer = stack.mallocPointer(1);

            int result = FMODStudio.FMOD_Studio_System_GetBusByID(system, id.get(stack), busBuffer);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to load bus '" + id + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }

            return new Bus(busBuffer.get(0));
        }
    }

    /**
     * Looks up a VCA by path or by GUID, with the same null-and-log behaviour as the bus lookups.
     */
    public VCA getVCA(String path) {
        if (system == 0)
            return null;

        try (MemoryStack stack = stackPush()) {
            PointerBuffer vcaBuffer = stack.mallocPointer(1);

            int result = FMODStudio.FMOD_Studio_System_GetVCA(system, path, vcaBuffer);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to load vca '" + path + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }

            return new VCA(vcaBuffer.get(0));
        }
    }

    public VCA getVCA(AudioGUID id) {
        if (system == 0)
            return null;

        try (MemoryStack stack = stackPush()) {
            PointerBuffer vcaBuffer = stack.mallocPointer(1);

            int result = FMODStudio.FMOD_Studio_System_GetVCAByID(system, id.get(stack), vcaBuffer);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to load vca '" + id + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }

            return new VCA(vcaBuffer.get(0));
        }
    }

    /**
     * Asks FMOD for the bank count first and sizes the pointer buffer to it, because the native
     * list call fills at most the buffer's capacity. Returns an empty list on any failure.
     */
    public List<Bank> getLoadedBanks() {
        List<Bank> banks = new ArrayList<>();

        if (system == 0)
            return banks;

        int bankCount = getBankCount();

        if (bankCount == 0)
            return banks;

        try (MemoryStack stack = stackPush()) {
            PointerBuffer bankListBuffer = stack.mallocPointer(bankCount);

            // The count out-parameter is null because the count is already known from
            // getBankCount.
            int result = FMODStudio.FMOD_Studio_System_GetBankList(system, bankListBuffer, null);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to load bank list: " + FMOD.FMOD_ErrorString(result));
                return banks;
            }

            // Wraps each returned handle. The loop reads exactly bankCount slots.
            for (int i = 0; i < bankCount; i ++) {
                banks.add(new Bank(bankListBuffer.get(i)));
            }
        }

        return banks;
    }

    /**
     * Returns 0 both when there are no banks and when the query fails, so callers cannot tell the
     * two apart.
     */
    public int getBankCount() {
        if (system == 0)
            return 0;

        try (MemoryStack stack = stackPush()) {
            IntBuffer bankCountBuffer = stack.mallocInt(1);

            int result = FMODStudio.FMOD_Studio_System_GetBankCount(system, bankCountBuffer);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to get bank count: " + FMOD.FMOD_ErrorString(result));
                return 0;
            }

            return bankCountBuffer.get(0);
        }
    }

    public void setGlobalParameter(String name, float value) {
        setGlobalParameter(name, value, false);
    }

    /**
     * Sets a global parameter immediately when ignoreSeekSpeed is true, skipping the parameter's
     * configured seek speed. The flag is passed to the native call as 1 or 0. Failures are logged
     * only as warnings.
     */
    public void setGlobalParameter(String name, float value, boolean ignoreSeekSpeed) {
        if (system == 0)
            return;

        int result = FMODStudio.FMOD_Studio_System_SetParameterByName(system, name, value, ignoreSeekSpeed ? 1 : 0);

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to set global parameter '" + name + "': " + FMOD.FMOD_ErrorString(result));
        }
    }
    
    public void setGlobalParameterWithLabel(String name, String label) {
        setGlobalParameterWithLabel(name, label, false);
    }
    
    /**
     * Same as above, but picks the value by one of the parameter's labels instead of a number.
     */
    public void setGlobalParameterWithLabel(String name, String label, boolean ignoreSeekSpeed) {
        if (system == 0)
            return;

        int result = FMODStudio.FMOD_Studio_System_SetParameterByNameWithLabel(system, name, label, ignoreSeekSpeed ? 1 : 0);

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to set global parameter '" + name + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Shorthand that targets a freshly created Listener and passes zero velocity through the next
     * overload.
     */
    public void setListenerAttributes(Vector3f position, Vector3f forward, Vector3f up) {
        setListenerAttributes(new Listener(), position, forward, up);
    }

    public void setListenerAttributes(Listener listener, Vector3f position, Vector3f forward, Vector3f up) {
        setListenerAttributes(listener, position, new Vector3f(), forward, up);
    }

    /**
     * Copies each JOML vector into stack-allocated FMOD vectors and one 3D attributes struct for
     * the native call. A null listener falls back to listener index 0.
     */
    public void setListenerAttributes(Listener listener, Vector3f position, Vector3f velocity, Vector3f forward, Vector3f up) {
        if (system == 0)
            return;

        try (MemoryStack stack = stackPush()) {
            FMOD_3D_ATTRIBUTES attributes = FMOD_3D_ATTRIBUTES.malloc(stack);

            FMOD_VECTOR fmodPosition = FMOD_VECTOR.malloc(stack);
            fmodPosition.set(position.x, position.y, position.z);
            FMOD_VECTOR fmodVelocity = FMOD_VECTOR.malloc(stack);
            fmodVelocity.set(velocity.x, velocity.y, velocity.z);
            FMOD_VECTOR fmodForward = FMOD_VECTOR.malloc(stack);
            fmodForward.set(forward.x, forward.y, forward.z);
            FMOD_VECTOR fmodUp = FMOD_VECTOR.malloc(stack);
            fmodUp.set(up.x, up.y, up.z);

            attributes.position$(fmodPosition);
            attributes.velocity(fmodVelocity);
            attributes.forward(fmodForward);
            attributes.up(fmodUp);

            int listenerIndex = listener != null ? listener.getIndex() : 0;

            // The last argument is null, so no separate attenuation position is set and FMOD uses
            // the listener position.
            int result = FMODStudio.FMOD_Studio_System_SetListenerAttributes(system, listenerIndex, attributes, null);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.WARNING, "Unable to set listener attributes for listener '" + listener + "': " + FMOD.FMOD_ErrorString(result));
            }
        }
    }

    /**
     * Sets how many listeners FMOD mixes; indices passed to the listener methods must stay below
     * this count.
     */
    public void setNumListeners(int numListeners) {
        if (system == 0)
            return;

        int result = FMODStudio.FMOD_Studio_System_SetNumListeners(system, numListeners);

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to set num listeners: " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Sets how much one listener contributes to the mix. A null listener maps to index 0, as in
     * setListenerAttributes.
     */
    public void setListenerWeight(Listener listener, float weight) {
        if (system == 0)
            return;

        int listenerIndex = listener != null ? listener.getIndex() : 0;

        int result = FMODStudio.FMOD_Studio_System_SetListenerWeight(system, listenerIndex, weight);

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to set listener weight for listener '" + listener + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Fire-and-forget playback by event path; does nothing if the description lookup fails.
     */
    public void playOneshot(String path) {
        EventDescription eventDescription = getEventDescription(path);

        if (eventDescription == null)
            return;

        EventInstance eventInstance = eventDescription.createInstance();

        eventInstance.start();
        eventInstance.release(); // release immediately because it will be deleted when stopped
    }

    /**
     * Must be called regularly, typically once per frame, because FMOD Studio applies queued
     * commands and advances playback during this call. The delta argument is not used.
     */
    public void update(float delta) {
        if (system == 0)
            return;

        int result = FMODStudio.FMOD_Studio_System_Update(system);

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to update audio manager '" + system + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Releases the native system; after this the handle must not be used.
     */
    public void cleanUp() {
        release();
    }

    /**
     * Shared by cleanUp and the failure path in init. Failures are logged as warnings and not
     * thrown.
     */
    private void release() {
        if (system == 0)
            return;

        int result = FMODStudio.FMOD_Studio_System_Release(system);

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to release audio manager '" + system + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Upper limit on listeners fixed by the FMOD library, for use when choosing a value for
     * setNumListeners.
     */
    public int getMaxListeners() {
        return FMOD.FMOD_MAX_LISTENERS;
    }

    public AudioEntryManager getAudioEntryManager() {
        return audioEntryManager;
    }
}
