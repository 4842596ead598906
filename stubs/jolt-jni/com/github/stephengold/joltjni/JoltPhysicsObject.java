// Stand-in for jolt-jni (no native code): base class; the "addresses" handed to callbacks are keys into TABLE.
package com.github.stephengold.joltjni;

import java.util.HashMap;
import java.util.Map;

public abstract class JoltPhysicsObject implements AutoCloseable {
    private static final Map<Long, Object> TABLE = new HashMap<>();
    private static long nextVa = 1;

    public static void startCleaner() {
    }

    static long put(Object object) {
        TABLE.put(nextVa, object);
        return nextVa++;
    }

    static Object get(long va) {
        return TABLE.get(va);
    }

    static void release(long va) {
        TABLE.remove(va);
    }

    @Override
    public void close() {
    }
}
