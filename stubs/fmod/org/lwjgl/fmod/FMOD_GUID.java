// Stand-in for LWJGL's FMOD_GUID struct (no native code): 16 bytes of memory with the accessors the Lumix audio code uses.
package org.lwjgl.fmod;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.lwjgl.system.MemoryStack;

public class FMOD_GUID {

    final ByteBuffer b;

    FMOD_GUID(ByteBuffer b) {
        this.b = b.order(ByteOrder.nativeOrder());
    }

    public static FMOD_GUID malloc(MemoryStack stack) {
        return new FMOD_GUID(stack.malloc(16));
    }

    public int Data1() {
        return this.b.getInt(0);
    }

    public short Data2() {
        return this.b.getShort(4);
    }

    public short Data3() {
        return this.b.getShort(6);
    }

    public ByteBuffer Data4() {
        return this.b.slice(8, 8).order(ByteOrder.nativeOrder());
    }

    public FMOD_GUID set(int data1, short data2, short data3, ByteBuffer data4) {
        this.b.putInt(0, data1).putShort(4, data2).putShort(6, data3).put(8, data4, data4.position(), 8);
        return this;
    }
}
