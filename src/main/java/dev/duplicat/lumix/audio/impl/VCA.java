/*
 * Wraps a native FMOD Studio VCA handle and exposes its volume, path and id through the LWJGL
 * bindings. Each getter allocates its output buffer on a MemoryStack frame that is popped when its
 * try block ends, so the result is read out before returning. Native failures are logged through
 * the core log manager and turned into 0 or null rather than thrown. The volume methods build
 * their error messages with getPath(), which makes two more native calls of its own.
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

public class VCA {

    /**
     * Raw FMOD Studio VCA pointer passed unchanged to every native call; this class does not check
     * it.
     */
    private final long handle;

    public VCA(long handle) {
        this.handle = handle;
    }

    /**
     * Sets the volume of the vca.
     *
     * @param volume the new volume
     */
    public void setVolume(float volume) {
        int result = FMODStudio.FMOD_Studio_VCA_SetVolume(handle, volume);
        if (result != FMOD.FMOD_OK) {
            // getPath() can also fail and log its own error, in which case "null" appears inside
            // this message.
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to set volume on vca '" + getPath() + "': " + FMOD.FMOD_ErrorString(result));
        }
    }

    /**
     * Gets the volume of the vca.
     *
     * @return the volume
     */
    public float getVolume() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer volumeBuffer = stack.mallocFloat(1);
            // A null final-volume pointer asks FMOD for only the volume set on the VCA.
            int result = FMODStudio.FMOD_Studio_VCA_GetVolume(handle, volumeBuffer, null);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.WARNING, "Unable to get volume on vca '" + getPath() + "': " + FMOD.FMOD_ErrorString(result));
                // A failure returns 0, which callers cannot tell apart from a VCA set to silence.
                return 0;
            } else {
                return volumeBuffer.get(0);
            }
        }
    }

    /**
     * Gets the final volume of the vca.
     *
     * @return the final volume
     */
    public float getFinalVolume() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer volumeBuffer = stack.mallocFloat(1);
            // With the first pointer null, FMOD fills only the final volume it has computed for
            // the VCA, not the value set through setVolume.
            int result = FMODStudio.FMOD_Studio_VCA_GetVolume(handle, null, volumeBuffer);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.WARNING, "Unable to get final volume on vca '" + getPath() + "': " + FMOD.FMOD_ErrorString(result));
                return 0;
            } else {
                return volumeBuffer.get(0);
            }
        }
    }

    /**
     * Gets the path of the vca.
     *
     * @return the path
     */
    public String getPath() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer pathLengthBuffer = stack.mallocInt(1);
            // Calling with a null buffer only queries the required size, which includes the
            // terminating null byte.
            int result = FMODStudio.FMOD_Studio_VCA_GetPath(handle, null, pathLengthBuffer);
            if (result != FMOD.FMOD_OK) {
                // The path is unavailable here, so the raw handle identifies the VCA in the
                // message.
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to get path length for vca '" + handle + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }
            // The buffer is sized to exactly the reported length, terminator included, so the
            // second call can write the whole path.
            ByteBuffer pathBuffer = stack.malloc(pathLengthBuffer.get(0));
            result = FMODStudio.FMOD_Studio_VCA_GetPath(handle, pathBuffer, null);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to get path for vca '" + handle + "': " + FMOD.FMOD_ErrorString(result));
                return null;
            }
            // memLengthNT1 stops at the null terminator so it is not decoded, and memUTF8 builds
            // the Java String before the stack frame is released.
            return MemoryUtil.memUTF8(pathBuffer, MemoryUtil.memLengthNT1(pathBuffer));
        }
    }

    /**
     * Gets the id of the vca.
     *
     * @return the id
     */
    public AudioGUID getID() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The GUID struct lives on the stack, so AudioGUID is built from it inside the try
            // block while that memory is still valid.
            FMOD_GUID id = FMOD_GUID.malloc(stack);
            int result = FMODStudio.FMOD_Studio_VCA_GetID(handle, id);
            if (result != FMOD.FMOD_OK) {
                Core.instance.getLogManager().log(LogType.ERROR, "Unable to get id for vca '" + handle + ": " + FMOD.FMOD_ErrorString(result));
                return null;
            }
            return new AudioGUID(id);
        }
    }
}
