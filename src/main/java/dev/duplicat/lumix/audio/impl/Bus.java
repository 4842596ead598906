/*
 * Wraps an FMOD Studio bus handle for pausing, muting, volume control and stopping the event
 * instances on it, plus reading its path and GUID. Setters pass booleans as 1 or 0 and only log
 * failures as errors. Getters read stack-allocated out-parameters; on failure they log and return
 * a neutral value: false, 0.0F or null. Each failure message except those from getPath and getID
 * resolves the bus path through getPath, costing two more native calls; those two print the handle
 * instead.
 */
package dev.duplicat.lumix.audio.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.fmod.FMOD;
import org.lwjgl.fmod.FMODStudio;
import org.lwjgl.fmod.FMOD_GUID;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class Bus {

    /**
     * Opaque native bus handle, such as those Bank.getBuses wraps; it is passed unchecked to every
     * FMOD call.
     */
    private final long handle;

    public Bus(final long handle) {
        this.handle = handle;
    }

    /**
     * 1 pauses and 0 unpauses; a failure is logged and the caller is not told.
     */
    public void setPaused(final boolean paused) {
        int state = paused ? 1 : 0;
        int result = FMODStudio.FMOD_Studio_Bus_SetPaused(
                this.handle,
                state
        );

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(
                    LogType.ERROR,
                    "Unable to pause bus '" + this.getPath()
                            + "': " + FMOD.FMOD_ErrorString(result)
            );
        }
    }

    /**
     * A failed query returns false, so it looks the same as an unpaused bus apart from the logged
     * warning; only a value of exactly 1 counts as paused.
     */
    public boolean isPaused() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer pausedBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_Bus_GetPaused(
                    this.handle,
                    pausedBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.WARNING,
                        "Unable to get paused state on bus '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return false;
            }

            return pausedBuffer.get(0) == 1;
        }
    }

    /**
     * ALLOWFADEOUT lets instances play out their fade-out, while IMMEDIATE stops them at once.
     */
    public void stopAllEventInstances(final boolean allowFadeOut) {
        int mode = allowFadeOut
                ? FMODStudio.FMOD_STUDIO_STOP_ALLOWFADEOUT
                : FMODStudio.FMOD_STUDIO_STOP_IMMEDIATE;
        int result = FMODStudio.FMOD_Studio_Bus_StopAllEvents(
                this.handle,
                mode
        );

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(
                    LogType.ERROR,
                    "Unable to stop all event instances on bus '" + this.getPath()
                            + "': " + FMOD.FMOD_ErrorString(result)
            );
        }
    }

    /**
     * The value goes to FMOD unchanged; no range check happens here.
     */
    public void setVolume(float volume) {
        int result = FMODStudio.FMOD_Studio_Bus_SetVolume(
                this.handle,
                volume
        );

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(
                    LogType.ERROR,
                    "Unable to set volume on bus '" + this.getPath()
                            + "': " + FMOD.FMOD_ErrorString(result)
            );
        }
    }

    /**
     * Passes null for the final-volume output, so this reads only the level that setVolume sets;
     * 0.0F on failure looks the same as silence.
     */
    public float getVolume() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final FloatBuffer volumeBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_Bus_GetVolume(
                   this.handle,
                   volumeBuffer,
                   null
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.WARNING,
                        "Unable to get volume on bus '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return 0.0F;
            }

            return volumeBuffer.get(0);
        }
    }

    /**
     * Same native call as getVolume with the outputs swapped: the first is null and the second
     * receives the final combined volume. A failure also returns 0.0F.
     */
    public float getFinalVolume() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final FloatBuffer volumeBuffer = stack.mallocFloat(1);
            int result = FMODStudio.FMOD_Studio_Bus_GetVolume(
                    this.handle,
                    null,
                    volumeBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.WARNING,
                        "Unable to get final volume on bus '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return 0.0F;
            }

            return volumeBuffer.get(0);
        }
    }

    /**
     * 1 mutes and 0 unmutes; as with setPaused, a failure is only logged.
     */
    public void setMute(final boolean mute) {
        int muted = mute ? 1 : 0;
        int result = FMODStudio.FMOD_Studio_Bus_SetMute(
                this.handle,
                muted
        );

        if (result != FMOD.FMOD_OK) {
            Core.instance.getLogManager().log(
                    LogType.ERROR,
                    "Unable to set mute on bus '" + this.getPath()
                            + "': " + FMOD.FMOD_ErrorString(result)
            );
        }
    }

    /**
     * A failed query reads as unmuted; only a value of exactly 1 counts as muted.
     */
    public boolean isMuted() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer mutedBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_Bus_GetMute(
                    this.handle,
                    mutedBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.WARNING,
                        "Unable to get muted state on bus '" + this.getPath()
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return false;
            }

            return mutedBuffer.get(0) == 1;
        }
    }

    /**
     * Same length-then-fill pattern as Bank.getPath: the first call's length includes the NUL,
     * which memLengthNT1 excludes. Messages use the raw handle, because calling getPath here would
     * call back into this method.
     */
    public String getPath() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer pathLengthBuffer = stack.mallocInt(1);
            int result = FMODStudio.FMOD_Studio_Bus_GetPath(
                    this.handle,
                    null,
                    pathLengthBuffer
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get path length for bus '" + this.handle
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return null;
            }

            final ByteBuffer pathBuffer = stack.malloc(pathLengthBuffer.get(0));
            result = FMODStudio.FMOD_Studio_Bus_GetPath(
                    this.handle,
                    pathBuffer,
                    null
            );

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get path for bus '" + this.handle
                                + "': " + FMOD.FMOD_ErrorString(result)
                );

                return null;
            }

            return MemoryUtil.memUTF8(pathBuffer, MemoryUtil.memLengthNT1(pathBuffer));
        }
    }

    /**
     * Returns null on failure. Otherwise the GUID fields are copied into a new AudioGUID before
     * the stack frame holding the struct is released.
     */
    public AudioGUID getID() {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            final FMOD_GUID id = FMOD_GUID.malloc(stack);
            int result = FMODStudio.FMOD_Studio_Bus_GetID(this.handle, id);

            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(
                        LogType.ERROR,
                        "Unable to get id for bus '" + this.handle
                                + ": " + FMOD.FMOD_ErrorString(result)
                );

                return null;
            }

            return new AudioGUID(id);
        }
    }
}
