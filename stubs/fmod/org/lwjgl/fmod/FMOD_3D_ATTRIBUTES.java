// Stand-in for LWJGL's FMOD_3D_ATTRIBUTES struct (no native code): the stand-in plays no sound, so nothing reads the
// position, velocity, forward and up vectors and it keeps none.
package org.lwjgl.fmod;

import org.lwjgl.system.MemoryStack;

public class FMOD_3D_ATTRIBUTES {

    public static FMOD_3D_ATTRIBUTES malloc(MemoryStack stack) {
        return new FMOD_3D_ATTRIBUTES();
    }

    public FMOD_3D_ATTRIBUTES position$(FMOD_VECTOR value) {
        return this;
    }

    public FMOD_3D_ATTRIBUTES velocity(FMOD_VECTOR value) {
        return this;
    }

    public FMOD_3D_ATTRIBUTES forward(FMOD_VECTOR value) {
        return this;
    }

    public FMOD_3D_ATTRIBUTES up(FMOD_VECTOR value) {
        return this;
    }
}
