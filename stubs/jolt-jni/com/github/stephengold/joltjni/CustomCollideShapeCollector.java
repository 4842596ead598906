// Stand-in for jolt-jni (no native code): shape hits are handed over as keys into the stand-in table.
package com.github.stephengold.joltjni;

public abstract class CustomCollideShapeCollector {
    public abstract void addHit(long resultVa);
}
