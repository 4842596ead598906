// Stand-in for jolt-jni (no native code): factory and callbacks need no set-up.
package com.github.stephengold.joltjni;

public final class Jolt {
    private Jolt() {
    }

    public static boolean newFactory() {
        return true;
    }

    public static void registerTypes() {
    }

    public static void registerDefaultAllocator() {
    }

    public static void installDefaultAssertCallback() {
    }

    public static void installDefaultTraceCallback() {
    }
}
