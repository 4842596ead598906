/*
 * Value type for a 128-bit GUID held as an int, two shorts and a long. It converts to and from
 * FMOD_GUID structs and a hyphenated hex string. It defines field-wise equality and hashing so it
 * can serve as a hash map key.
 */
package dev.duplicat.lumix.audio.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import java.nio.ByteBuffer;
import java.util.Objects;

import org.lwjgl.fmod.FMOD_GUID;
import org.lwjgl.system.MemoryStack;

public class AudioGUID {

    private int data1;
    private short data2;
    private short data3;
    /**
     * The eight trailing GUID bytes packed into one long.
     */
    private long data4;

    public AudioGUID() {}

    public AudioGUID(final int data1, final short data2, final short data3, final long data4) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
    }

    public AudioGUID(final FMOD_GUID guid) {
        this.data1 = guid.Data1();
        this.data2 = guid.Data2();
        this.data3 = guid.Data3();
        // Packs the 8-byte Data4 array into a long using that buffer's byte order; get reverses
        // this with putLong into an 8-byte buffer.
        this.data4 = guid.Data4().getLong(0);
    }

    /**
     * The struct and its staging buffer are allocated on the caller's stack, so the result is
     * valid only until the caller pops that frame. flip resets the position to 0 so set reads all
     * 8 bytes.
     */
    public FMOD_GUID get(final MemoryStack stack) {
        FMOD_GUID guid = FMOD_GUID.malloc(stack);
        ByteBuffer byteBuffer = stack.malloc(8);

        byteBuffer.putLong(this.data4).flip();
        guid.set(
                this.data1,
                this.data2,
                this.data3,
                byteBuffer
        );
        return guid;
    }

    @Override
    public String toString() {
        // Prints four groups at fixed hex widths; a negative short such as (short)-1 prints as
        // FFFF, because %X adds 2^16 to negative shorts.
        return String.format("%08X-%04X-%04X-%016X", this.data1, this.data2, this.data3, this.data4);
    }

    /**
     * Expects the four hyphen-separated hex groups that toString writes, and ignores any further
     * group. Groups 2 and 3 are parsed as int and then narrowed, so "FFFF" fits as -1. A bad
     * number or too few groups is logged, and the method returns null.
     */
    public static AudioGUID fromString(final String string) {
        String[] split = string.split("-");

        try {
            final int data1 = Integer.parseUnsignedInt(split[0], 16);
            final short data2 = (short)Integer.parseInt(split[1], 16);
            final short data3 = (short)Integer.parseInt(split[2], 16);
            final long data4 = Long.parseUnsignedLong(split[3], 16);

            return new AudioGUID(data1, data2, data3, data4);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException exception) {
            Core.instance.getLogManager().log(LogType.ERROR, "Invalid GUID format '" + string + "'.");
            return null;
        }
    }

    @Override
    public boolean equals(final Object o) {
        // Requires the exact same class, so a subclass instance never equals an AudioGUID.
        if (o == null || this.getClass() != o.getClass()) return false;
        AudioGUID audioGUID = (AudioGUID)o;
        return this.data1 == audioGUID.data1
                && this.data2 == audioGUID.data2
                && this.data3 == audioGUID.data3
                && this.data4 == audioGUID.data4;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.data1, this.data2, this.data3, this.data4);
    }
}
