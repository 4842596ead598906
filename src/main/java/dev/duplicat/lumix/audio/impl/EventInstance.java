/*
 * Wraps a native FMOD Studio event instance handle and turns its playback, pause, pitch, volume,
 * 3D placement, listener and parameter calls into plain Java methods. Setters call the matching
 * FMODStudio function and only log a non-OK result through Core.instance's log manager, so callers
 * cannot detect failure from the return; getters read a stack-allocated one-slot buffer and fall
 * back to false, 0.0f or the stopped state. Convenience overloads forward to one full version with
 * defaults, such as stop() to an immediate stop and setParameter to ignoreSeekSpeed false.
 * Messages identify the instance by its raw handle number.
 */
package dev.duplicat.lumix.audio.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.audio.listener.ListenerMask;
import dev.duplicat.lumix.log.LogType;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Vector3f;
import org.lwjgl.fmod.FMOD;
import org.lwjgl.fmod.FMODStudio;
import org.lwjgl.fmod.FMOD_3D_ATTRIBUTES;
import org.lwjgl.fmod.FMOD_VECTOR;
import org.lwjgl.system.MemoryStack;

public class EventInstance {

    /**
     * Native instance pointer passed unchanged to each FMODStudio call; it stays set after
     * release, so calls made afterwards still reach FMOD with it.
     */
    private final long handle;

    /**
     * EventDescription.createInstance and getEventInstances build wrappers through this
     * constructor.
     */
    public EventInstance(long handle) {
        this.handle = handle;
    }

    /**
     * Does not check the current playback state first; a failure appears only in the log.
     */
    public void start() {
        int result = FMODStudio.FMOD_Studio_EventInstance_Start(this.handle);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.ERROR,
                            "Unable to start event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Defaults to an immediate stop, cutting the sound with no fade-out.
     */
    public void stop() {
        this.stop(false);
    }

    public void stop(boolean allowFadeOut) {
        // With fade-out the instance passes through the stopping state, which isPlaying already
        // reports as false.
        int mode = allowFadeOut ? FMODStudio.FMOD_STUDIO_STOP_ALLOWFADEOUT : FMODStudio.FMOD_STUDIO_STOP_IMMEDIATE;
        int result = FMODStudio.FMOD_Studio_EventInstance_Stop(this.handle, mode);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.ERROR,
                            "Unable to stop event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * The wrapper keeps its handle afterwards; nothing here marks it as released.
     */
    public void release() {
        int result = FMODStudio.FMOD_Studio_EventInstance_Release(this.handle);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.ERROR,
                            "Unable to release event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    public void setPaused(boolean paused) {
        // FMOD takes the flag as an int, 1 for paused and 0 for running.
        int state = paused ? 1 : 0;
        int result = FMODStudio.FMOD_Studio_EventInstance_SetPaused(this.handle, state);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.ERROR,
                            "Unable to pause event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Reads the int flag FMOD writes; only exactly 1 means paused, and a failed query also reports
     * false.
     */
    public boolean isPaused() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer pausedBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_EventInstance_GetPaused(this.handle, pausedBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get paused state event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
                return false;
            }
            return pausedBuffer.get(0) == 1;
        }
    }

    /**
     * Counts STARTING as well as PLAYING, so this is true right after start(); stopping,
     * sustaining or stopped instances, and failed queries that fall back to STOPPED, give false.
     */
    public boolean isPlaying() {
        int state = this.getPlaybackState();
        return state == FMODStudio.FMOD_STUDIO_PLAYBACK_PLAYING || state == FMODStudio.FMOD_STUDIO_PLAYBACK_STARTING;
    }

    /**
     * Returns an FMOD_STUDIO_PLAYBACK constant; errors are logged as warnings and reported as
     * STOPPED.
     */
    public int getPlaybackState() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer playbackState = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_EventInstance_GetPlaybackState(this.handle, playbackState);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get playback state event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
                return FMODStudio.FMOD_STUDIO_PLAYBACK_STOPPED;
            }
            return playbackState.get(0);
        }
    }

    /**
     * Lets the timeline move past a sustain point, see EventDescription.hasSustainPoint; failure
     * is only logged.
     */
    public void keyOff() {
        int result = FMODStudio.FMOD_Studio_EventInstance_KeyOff(this.handle);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.ERROR,
                            "Unable to key off event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * The value is handed to FMOD unchecked; a rejected value shows up only as a logged error.
     */
    public void setPitch(float pitch) {
        int result = FMODStudio.FMOD_Studio_EventInstance_SetPitch(this.handle, pitch);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.ERROR,
                            "Unable to set pitch on event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * GetPitch has two out slots, the pitch set on the instance and the final combined pitch;
     * passing null for the second reads only the first.
     */
    public float getPitch() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer pitchBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_EventInstance_GetPitch(this.handle, pitchBuffer, null);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get pitch on event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
                return 0.0f;
            }
            return pitchBuffer.get(0);
        }
    }

    /**
     * Same call with the slots swapped, so this reads the final value rather than the one set via
     * setPitch; 0.0f after a logged failure.
     */
    public float getFinalPitch() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer pitchBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_EventInstance_GetPitch(this.handle, null, pitchBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get final pitch on event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
                return 0.0f;
            }
            return pitchBuffer.get(0);
        }
    }

    /**
     * As with setPitch, the value goes to FMOD unchecked and errors are only logged.
     */
    public void setVolume(float volume) {
        int result = FMODStudio.FMOD_Studio_EventInstance_SetVolume(this.handle, volume);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.ERROR,
                            "Unable to set volume on event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Reads only the set volume by passing null for the final-volume slot; getFinalVolume reads
     * the other slot. Both return 0.0f on failure, which cannot be told from silence.
     */
    public float getVolume() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer volumeBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_EventInstance_GetVolume(this.handle, volumeBuffer, null);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get volume on event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
                return 0.0f;
            }
            return volumeBuffer.get(0);
        }
    }

    public float getFinalVolume() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer volumeBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_EventInstance_GetVolume(this.handle, null, volumeBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get final volume on event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
                return 0.0f;
            }
            return volumeBuffer.get(0);
        }
    }

    /**
     * Places the sound with forward along +Z and up along +Y, then the next overload adds zero
     * velocity; these defaults are unit length and perpendicular to each other.
     */
    public void set3dAttributes(Vector3f position) {
        this.set3dAttributes(position, new Vector3f(0, 0, 1), new Vector3f(0, 1, 0));
    }

    /**
     * Forwards to set3DAttributes, with a capital D, passing a zero velocity vector.
     */
    public void set3dAttributes(Vector3f position, Vector3f forward, Vector3f up) {
        this.set3DAttributes(position, new Vector3f(0, 0, 0), forward, up);
    }

    /**
     * Copies each Vector3f into its own stack-allocated FMOD_VECTOR, sets them on a stack
     * FMOD_3D_ATTRIBUTES struct and passes that to FMOD; the structs only have to live until the
     * native call returns, which the try block covers. The caller's vectors are read, not kept,
     * and failures log a warning rather than an error.
     */
    public void set3DAttributes(Vector3f position, Vector3f velocity, Vector3f forward, Vector3f up) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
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
            int result = FMODStudio.FMOD_Studio_EventInstance_Set3DAttributes(this.handle, attributes);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to set 3d attributes on event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
            }
        }
    }

    /**
     * Passes the int from listenerMask.getMask(); a null mask throws NullPointerException before
     * any native call.
     */
    public void setListenerMask(ListenerMask listenerMask) {
        int result = FMODStudio.FMOD_Studio_EventInstance_SetListenerMask(this.handle, listenerMask.getMask());
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.WARNING,
                            "Unable to set listener mask on event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Null for the max slot makes FMOD fill only the min distance; 0.0f is returned on failure.
     */
    public float getMinDistance() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer minDistanceBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_EventInstance_GetMinMaxDistance(this.handle, minDistanceBuffer, null);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get min distance for event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
                return 0.0f;
            }
            return minDistanceBuffer.get(0);
        }
    }

    /**
     * Mirror of getMinDistance that reads only the max slot.
     */
    public float getMaxDistance() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer maxDistanceBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_EventInstance_GetMinMaxDistance(this.handle, null, maxDistanceBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager()
                        .log(LogType.WARNING,
                                "Unable to get max distance for event instance '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
                return 0.0f;
            }
            return maxDistanceBuffer.get(0);
        }
    }

    /**
     * Defaults ignoreSeekSpeed to false, so the parameter keeps its seek speed when moving to the
     * new value.
     */
    public void setParameter(String name, float value) {
        this.setParameter(name, value, false);
    }

    /**
     * FMOD looks the parameter up by name on every call, and an unknown name only logs a warning;
     * the boolean goes over as 1 or 0.
     */
    public void setParameter(String name, float value, boolean ignoreSeekSpeed) {
        int result = FMODStudio.FMOD_Studio_EventInstance_SetParameterByName(this.handle, name, value, ignoreSeekSpeed ? 1 : 0);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.WARNING,
                            "Unable to set parameter '" + name + "' on '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Defaults ignoreSeekSpeed to false, as setParameter does.
     */
    public void setParameterWithLabel(String name, String label) {
        this.setParameterWithLabel(name, label, false);
    }

    /**
     * Sets the parameter by label text instead of a number; the failure message names the
     * parameter but not the label.
     */
    public void setParameterWithLabel(String name, String label, boolean ignoreSeekSpeed) {
        int result = FMODStudio.FMOD_Studio_EventInstance_SetParameterByNameWithLabel(this.handle, name, label, ignoreSeekSpeed ? 1 : 0);
        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager()
                    .log(LogType.WARNING,
                            "Unable to set parameter '" + name + "' on '" + this.handle + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

}
