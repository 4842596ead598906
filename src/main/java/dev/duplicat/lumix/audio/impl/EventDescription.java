/*
 * Wraps a native FMOD Studio event description handle so Java code can create instances, manage
 * sample data and read the description's properties. Each query pushes a MemoryStack frame, lets
 * the matching FMODStudio function write into a one-slot out buffer, and reads that slot before
 * the frame closes. On a non-OK result the method logs through Core.instance's log manager and
 * returns a fallback such as null, 0, false, 0.0f or the unloaded state, so native errors never
 * become exceptions. Most messages name the event through getPath(), which makes two more native
 * calls on that error path.
 */
package dev.duplicat.lumix.audio.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.PointerBuffer;
import org.lwjgl.fmod.FMOD;
import org.lwjgl.fmod.FMODStudio;
import org.lwjgl.fmod.FMOD_GUID;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class EventDescription {

    /**
     * Native description pointer handed unchanged to every FMODStudio call; the class neither
     * checks it nor frees it.
     */
    private final long handle;

    /**
     * Makes no native call, so a bad handle shows up only as logged errors from later methods.
     */
    public EventDescription(long handle) {
        this.handle = handle;
    }


    /**
     * Returns a new wrapper around the instance handle FMOD writes into the one-slot pointer
     * buffer, or null after logging if creation fails, so callers must check for null before
     * starting it.
     */
    public EventInstance createInstance() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer instanceBuffer = stack.mallocPointer(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_CreateInstance(this.handle, instanceBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.ERROR,
                                "Unable to create event instance '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }
            // The handle is read out of stack memory here, before the try block pops the frame.
            return new EventInstance(instanceBuffer.get(0));
        }
    }

    /**
     * A failed query returns 0, which reads the same as a description with no live instances.
     */
    public int getInstanceCount() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer countBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_GetInstanceCount(this.handle, countBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.ERROR,
                                "Unable to get instance count for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return 0;
            }
            return countBuffer.get(0);
        }
    }

    /**
     * Sizes the pointer array from getInstanceCount and then asks FMOD to fill it, wrapping each
     * slot in a new EventInstance; for example a count of 3 gives a three-pointer buffer and a
     * list of three wrappers.
     */
    public List<EventInstance> getEventInstances() {
        List<EventInstance> eventInstances = new ArrayList<>();
        int instanceCount = this.getInstanceCount();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer instancesBuffer = stack.mallocPointer(instanceCount);
            // Null is passed for the written-count out parameter, so the loop below reads
            // instanceCount slots instead of a count returned by this call.
            int result = FMODStudio.FMOD_Studio_EventDescription_GetInstanceList(this.handle, instancesBuffer, null);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.ERROR,
                                "Unable to event instances for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                // Failure yields the empty list rather than null, so callers can iterate without a
                // null check.
                return eventInstances;
            }
            for (int i = 0; i < instanceCount; i++) {
                eventInstances.add(new EventInstance(instancesBuffer.get(i)));
            }
            return eventInstances;
        }
    }

    /**
     * Errors are only logged; EventInstance wrappers handed out earlier keep their handles either
     * way.
     */
    public void releaseAllInstances() {
        int result = FMODStudio.FMOD_Studio_EventDescription_ReleaseAllInstances(this.handle);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.ERROR,
                            "Unable to release all event instances on event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Failure is logged instead of reported; getSampleLoadingState or isSampleDataLoaded show
     * whether loading took effect.
     */
    public void loadSampleData() {
        int result = FMODStudio.FMOD_Studio_EventDescription_LoadSampleData(this.handle);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.ERROR,
                            "Unable to load sample data for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * As with loadSampleData, a failure is visible only in the log.
     */
    public void unloadSampleData() {
        int result = FMODStudio.FMOD_Studio_EventDescription_UnloadSampleData(this.handle);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.ERROR,
                            "Unable to unload sample data for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Counts LOADING as loaded, so this is true straight after loadSampleData even before the data
     * is ready; a failed state query reports UNLOADED and therefore false.
     */
    public boolean isSampleDataLoaded() {
        int state = this.getSampleLoadingState();
        return state == FMODStudio.FMOD_STUDIO_LOADING_STATE_LOADED || state == FMODStudio.FMOD_STUDIO_LOADING_STATE_LOADING;
    }

    /**
     * Returns one of the FMOD_STUDIO_LOADING_STATE constants; query errors are logged as warnings
     * and reported as UNLOADED.
     */
    public int getSampleLoadingState() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer stateBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_GetSampleLoadingState(this.handle, stateBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING, "Unable to get sample loading state for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return FMODStudio.FMOD_STUDIO_LOADING_STATE_UNLOADED;
            }
            return stateBuffer.get(0);
        }
    }

    /**
     * Failure is logged as a warning and reads as false, the same as a description that is not 3D;
     * the same fallback applies to the other flag queries below.
     */
    public boolean is3D() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer is3DBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_Is3D(this.handle, is3DBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get is 3D for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return false;
            }
            // FMOD writes the flag as an int; only exactly 1 reads as true.
            return is3DBuffer.get(0) == 1;
        }
    }

    public boolean isDopplerEnabled() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer isDopplerEnabledBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_IsDopplerEnabled(this.handle, isDopplerEnabledBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get is doppler enabled for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return false;
            }
            return isDopplerEnabledBuffer.get(0) == 1;
        }
    }

    public boolean isOneshot() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer isOneshotBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_IsOneshot(this.handle, isOneshotBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get is one shot for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return false;
            }
            return isOneshotBuffer.get(0) == 1;
        }
    }

    public boolean isSnapshot() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer isSnapshotBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_IsSnapshot(this.handle, isSnapshotBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get is snapshot for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return false;
            }
            return isSnapshotBuffer.get(0) == 1;
        }
    }

    /**
     * Pairs with EventInstance.keyOff, which lets an instance move past a sustain point.
     */
    public boolean hasSustainPoint() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer hasSustainPointBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_HasSustainPoint(this.handle, hasSustainPointBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get has sustain point for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return false;
            }
            return hasSustainPointBuffer.get(0) == 1;
        }
    }

    /**
     * Passes null for the max slot so FMOD fills only the min distance; getMaxDistance does the
     * reverse, so reading both costs two native calls. Failure returns 0.0f.
     */
    public float getMinDistance() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer minDistanceBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_GetMinMaxDistance(this.handle, minDistanceBuffer, null);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get min distance for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return 0.0f;
            }
            return minDistanceBuffer.get(0);
        }
    }

    public float getMaxDistance() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer maxDistanceBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_GetMinMaxDistance(this.handle, null, maxDistanceBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get max distance for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return 0.0f;
            }
            return maxDistanceBuffer.get(0);
        }
    }

    /**
     * Returns 0.0f after logging if the query fails.
     */
    public float getSoundSize() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer soundSizeBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_GetSoundSize(this.handle, soundSizeBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get sound size for event description '" + this.getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return 0.0f;
            }
            return soundSizeBuffer.get(0);
        }
    }

    /**
     * Learns the length, allocates exactly that many stack bytes, then fetches the UTF-8 bytes;
     * either failure logs and returns null, and the messages use the raw handle because calling
     * getPath here would repeat the same failing query.
     */
    public String getPath() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // First call only queries the required buffer length
            IntBuffer pathLengthBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_EventDescription_GetPath(this.handle, null, pathLengthBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.ERROR, "Unable to get path length for event description '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }
            // The buffer comes from the same stack frame, so it is sized to the reported length
            // and freed when the try block closes.
            ByteBuffer pathBuffer = stack.malloc(pathLengthBuffer.get(0));
            // The length is already known, so null is passed for the retrieved-length out
            // parameter.
            result = FMODStudio.FMOD_Studio_EventDescription_GetPath(this.handle, pathBuffer, null);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.ERROR, "Unable to get path for event description '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }
            // memLengthNT1 stops at the first zero byte, so the terminator is not decoded; for
            // example a 9-byte buffer whose last byte is zero yields an 8-character string.
            return MemoryUtil.memUTF8(pathBuffer, MemoryUtil.memLengthNT1(pathBuffer));
        }
    }

    /**
     * Fills a stack-allocated FMOD_GUID and wraps it; the struct's memory is valid only until the
     * try block closes, so AudioGUID is built inside it. Returns null after logging on failure.
     */
    public AudioGUID getID() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FMOD_GUID id = FMOD_GUID.malloc(stack);
            int result = FMODStudio.FMOD_Studio_EventDescription_GetID(this.handle, id);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.ERROR,
                                "Unable to get id for event description '" + this.handle + ": " + FMOD.FMOD_ErrorString(result));
                return null;
            }
            return new AudioGUID(id);
        }
    }

}
