// Stand-in for LWJGL's FMOD_3D_ATTRIBUTES struct (no native code): position, velocity, forward, up as 12 floats of memory.
package org.lwjgl.fmod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.lwjgl.system.MemoryStack;

public class FMOD_3D_ATTRIBUTES {

    final ByteBuffer b;

    FMOD_3D_ATTRIBUTES(ByteBuffer b) {
        this.b = b.order(ByteOrder.nativeOrder());
    }

    public static FMOD_3D_ATTRIBUTES malloc(MemoryStack stack) {
        return new FMOD_3D_ATTRIBUTES(stack.malloc(48));
    }

    public FMOD_3D_ATTRIBUTES position$(FMOD_VECTOR value) {
        return this.put(0, value);
    }

    public FMOD_3D_ATTRIBUTES velocity(FMOD_VECTOR value) {
        return this.put(12, value);
    }

    public FMOD_3D_ATTRIBUTES forward(FMOD_VECTOR value) {
        return this.put(24, value);
    }

    public FMOD_3D_ATTRIBUTES up(FMOD_VECTOR value) {
        return this.put(36, value);
    }

    private FMOD_3D_ATTRIBUTES put(int offset, FMOD_VECTOR value) {
        this.b.put(offset, value.b, 0, 12);
        return this;
    }
}
