// Stand-in for LWJGL's FMOD_VECTOR struct (no native code): the stand-in plays no sound, so nothing reads a vector and it keeps none.
package org.lwjgl.fmod;

import org.lwjgl.system.MemoryStack;

public class FMOD_VECTOR {

    public static FMOD_VECTOR malloc(MemoryStack stack) {
        return new FMOD_VECTOR();
    }

    /**
     * Ignores x, y and z, unlike LWJGL, which stores them.
     */
    public FMOD_VECTOR set(float x, float y, float z) {
        return this;
    }
}
