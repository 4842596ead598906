// Stand-in for LWJGL's FMOD_VECTOR struct (no native code): three floats of memory.
package org.lwjgl.fmod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.lwjgl.system.MemoryStack;

public class FMOD_VECTOR {

    final ByteBuffer b;

    FMOD_VECTOR(ByteBuffer b) {
        this.b = b.order(ByteOrder.nativeOrder());
    }

    public static FMOD_VECTOR malloc(MemoryStack stack) {
        return new FMOD_VECTOR(stack.malloc(12));
    }

    public FMOD_VECTOR set(float x, float y, float z) {
        this.b.putFloat(0, x).putFloat(4, y).putFloat(8, z);
        return this;
    }
}
