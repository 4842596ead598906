/*
 * Wraps an FMOD Studio bank handle and exposes its load state, sample data loading, and listings
 * of its buses, events, VCAs and string-table entries. Each query pushes a MemoryStack frame for
 * its out-parameters and calls the native function. On a non-OK result it logs the FMOD error
 * string and returns a fallback (the unloaded state, zero, an empty list or null) instead of
 * throwing. Listing methods first query a count and size the pointer buffer to it. Path reads ask
 * for the length first, then fill a buffer of that size. getEntryCount and getEntry feed
 * AudioEntryManager.reloadEntries.
 */
package dev.duplicat.lumix.audio.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.audio.entry.AudioEntry;
import dev.duplicat.lumix.log.LogType;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.PointerBuffer;
import org.lwjgl.fmod.FMOD;
import org.lwjgl.fmod.FMODStudio;
import org.lwjgl.fmod.FMOD_GUID;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class Bank {

    /**
     * Opaque native handle passed to every FMOD call; nothing here checks it, so an invalid handle
     * shows up only as logged non-OK results.
     */
    private final long handle;

    public Bank(final long handle) {
        this.handle = handle;
    }

    /**
     * Counts the in-progress LOADING state as loaded, so true does not mean loading has finished;
     * a failed state query reads as not loaded.
     */
    public boolean isLoaded() {
        final int state = this.getLoadingState();

        // loading or loaded
        return state == FMODStudio.FMOD_STUDIO_LOADING_STATE_LOADING
                || state == FMODStudio.FMOD_STUDIO_LOADING_STATE_LOADED;
    }

    /**
     * On failure logs a warning and returns UNLOADED. The message calls getPath, which makes two
     * more native calls and may log its own errors.
     */
    public int getLoadingState() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer stateBuffer = stack.mallocInt(1);

            int result = FMODStudio.FMOD_Studio_Bank_GetLoadingState(
                    this.handle,
                    stateBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.WARNING,
                        "Unable to get loading state for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return FMODStudio.FMOD_STUDIO_LOADING_STATE_UNLOADED;
            }

            return stateBuffer.get(0);
        }
    }

    /**
     * Failure is only logged, and the caller gets no signal; isSampleDataLoaded can be checked
     * afterwards.
     */
    public void loadSampleData() {
        int result = FMODStudio.FMOD_Studio_Bank_LoadSampleData(this.handle);

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(
                    LogType.ERROR,
                    "Unable to load sample data for bank '" + this.getPath()
                            + "': " + FMOD.FMOD_ErrorString(result)
            );
        }
    }

    /**
     * Like loadSampleData, a failure here is only logged.
     */
    public void unloadSampleData() {
        int result = FMODStudio.FMOD_Studio_Bank_UnloadSampleData(this.handle);

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(
                    LogType.ERROR,
                    "Unable to unload sample data for bank '" + this.getPath()
                            + "': " + FMOD.FMOD_ErrorString(result)
            );
        }
    }

    /**
     * Same LOADING-or-LOADED rule as isLoaded, applied to the sample data state; a failed query
     * reads as false.
     */
    public boolean isSampleDataLoaded() {
        final int state = this.getSampleLoadingState();

        // loading or loaded
        return state == FMODStudio.FMOD_STUDIO_LOADING_STATE_LOADING
                || state == FMODStudio.FMOD_STUDIO_LOADING_STATE_LOADED;
    }

    /**
     * Same warning-and-UNLOADED fallback as getLoadingState, but for the bank's sample data rather
     * than the bank itself.
     */
    public int getSampleLoadingState() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer stateBuffer = stack.mallocInt(1);

            int result = FMODStudio.FMOD_Studio_Bank_GetSampleLoadingState(
                    this.handle,
                    stateBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.WARNING,
                        "Unable to get sample loading state for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return FMODStudio.FMOD_STUDIO_LOADING_STATE_UNLOADED;
            }

            return stateBuffer.get(0);
        }
    }

    /**
     * Failure is only logged. The handle field keeps its value afterwards, so later calls on this
     * object still pass it to FMOD.
     */
    public void unload() {
        int result = FMODStudio.FMOD_Studio_Bank_Unload(this.handle);

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(
                    LogType.ERROR,
                    "Unable to unload bank '" + this.getPath()
                            + "': " + FMOD.FMOD_ErrorString(result)
            );
        }
    }

    /**
     * Returns 0 on failure, so getBuses then allocates an empty buffer and returns no buses.
     */
    public int getBusCount() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer busCountBuffer = stack.mallocInt(1);

            int result = FMODStudio.FMOD_Studio_Bank_GetBusCount(
                    this.handle,
                    busCountBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get bus count for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return 0;
            }

            return busCountBuffer.get(0);
        }
    }

    /**
     * Takes two native calls: the count sizes the pointer buffer, then GetBusList fills it, with
     * null for its count output. Each handle gets a new Bus wrapper, and nothing is cached, so
     * repeated calls give distinct objects over the same handles. On error the still-empty list is
     * returned.
     */
    public List<Bus> getBuses() {
        final List<Bus> buses = new ArrayList<>();
        final int busCount = this.getBusCount();

        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final PointerBuffer busesBuffer = stack.mallocPointer(busCount);
            int result = FMODStudio.FMOD_Studio_Bank_GetBusList(
                    this.handle,
                    busesBuffer,
                    null
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get buses for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return buses;
            }

            // Loops to the earlier count rather than the number written, so it relies on the bus
            // count not changing between the two calls.
            for (int i = 0; i < busCount; i++) {
                buses.add(new Bus(busesBuffer.get(i)));
            }

            return buses;
        }
    }

    /**
     * Returns 0 on failure, so getEventDescriptions then yields an empty list.
     */
    public int getEventDescriptionsCount() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer countBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_Bank_GetEventCount(
                    this.handle,
                    countBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get event descriptions count for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result));

                return 0;
            }

            return countBuffer.get(0);
        }
    }

    /**
     * Same count-then-list pattern as getBuses; each handle gets a fresh EventDescription wrapper,
     * and the list stays empty on error.
     */
    public List<EventDescription> getEventDescriptions() {
        final List<EventDescription> eventDescriptions = new ArrayList<>();
        final int eventCount = this.getEventDescriptionsCount();

        try (final MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer eventDescriptionBuffer = stack.mallocPointer(eventCount);
            int result = FMODStudio.FMOD_Studio_Bank_GetEventList(
                    this.handle,
                    eventDescriptionBuffer,
                    null
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get event description for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return eventDescriptions;
            }

            // Loops to the earlier event count, relying on it not changing between the two calls.
            for (int i = 0; i < eventCount; i++) {
                eventDescriptions.add(new EventDescription(eventDescriptionBuffer.get(i)));
            }

            return eventDescriptions;
        }
    }

    /**
     * Returns 0 on failure, so getVCAs then yields an empty list.
     */
    public int getVCACount() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer vcaCountBuffer = stack.mallocInt(1);

            int result = FMODStudio.FMOD_Studio_Bank_GetVCACount(
                    this.handle,
                    vcaCountBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get vca count for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return 0;
            }

            return vcaCountBuffer.get(0);
        }
    }

    /**
     * Same count-then-list pattern as getBuses; each handle gets a fresh VCA wrapper, and the list
     * stays empty on error.
     */
    public List<VCA> getVCAs() {
        final List<VCA> vcas = new ArrayList<>();
        final int vcaCount = this.getVCACount();

        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final PointerBuffer vcasBuffer = stack.mallocPointer(vcaCount);
            int result = FMODStudio.FMOD_Studio_Bank_GetVCAList(
                    this.handle,
                    vcasBuffer,
                    null
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to vcas for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return vcas;
            }

            for (int i = 0; i < vcaCount; i++) {
                vcas.add(new VCA(vcasBuffer.get(i)));
            }

            return vcas;
        }
    }

    /**
     * Reads one string-table entry, with the index running from 0 to getEntryCount() - 1, in two
     * passes. The first pass passes null GUID and path outputs to learn the path's byte length,
     * including its terminating NUL. The second fills a buffer of that size. memLengthNT1 finds
     * the NUL, so "event:/Music" in a 13-byte buffer decodes to 12 characters. Either failure
     * returns null, which reloadEntries skips.
     */
    public AudioEntry getEntry(final int index) {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer pathLengthBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_Bank_GetStringInfo(
                   this.handle,
                   index,
                   null,
                   null,
                   pathLengthBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get string info path length for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return null;
            }

            // The GUID struct and the path buffer live in this stack frame. The AudioGUID
            // constructor copies the fields and memUTF8 builds a Java String before the frame is
            // popped when the try block ends.
            FMOD_GUID id = FMOD_GUID.malloc(stack);
            ByteBuffer pathBuffer = stack.malloc(pathLengthBuffer.get(0));
            result = FMODStudio.FMOD_Studio_Bank_GetStringInfo(
                    this.handle,
                    index,
                    id,
                    pathBuffer,
                    null
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get string info path for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return null;
            }

            return new AudioEntry(
                    MemoryUtil.memUTF8(pathBuffer, MemoryUtil.memLengthNT1(pathBuffer)),
                    new AudioGUID(id)
            );
        }
    }

    /**
     * Returns 0 on failure; reloadEntries has already cleared its registry by then, so it ends up
     * empty.
     */
    public int getEntryCount() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer stringCountBuffer = stack.mallocInt(1);

            int result = FMODStudio.FMOD_Studio_Bank_GetStringCount(
                    this.handle,
                    stringCountBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get string count for bank '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return 0;
            }

            return stringCountBuffer.get(0);
        }
    }

    /**
     * Uses the same length-then-fill calls as getEntry and returns null on either failure. Its
     * messages print the raw handle, because calling getPath here would call back into this
     * method.
     */
    public String getPath() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer pathLengthBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_Bank_GetPath(
                    this.handle,
                    null,
                    pathLengthBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get path length for bank '" + this.handle
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return null;
            }

            final ByteBuffer pathBuffer = stack.malloc(pathLengthBuffer.get(0));
            result = FMODStudio.FMOD_Studio_Bank_GetPath(
                    this.handle,
                    pathBuffer,
                    null
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get path for bank '" + this.handle
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return null;
            }

            // The length from the first call includes the NUL; memLengthNT1 stops before it so the
            // String holds only the path text.
            return MemoryUtil.memUTF8(pathBuffer, MemoryUtil.memLengthNT1(pathBuffer));
        }
    }

    /**
     * Returns null on failure. Otherwise the struct's fields are copied into a new AudioGUID
     * before the stack frame holding the struct is released.
     */
    public AudioGUID getID() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final FMOD_GUID id = FMOD_GUID.malloc(stack);
            int result = FMODStudio.FMOD_Studio_Bank_GetID(this.handle, id);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get id for bank '" + this.handle
                                + ": " + FMOD.FMOD_ErrorString(result)
                );

                return null;
            }

            return new AudioGUID(id);
        }
    }
}
