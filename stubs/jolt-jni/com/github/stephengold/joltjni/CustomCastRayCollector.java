// Stand-in for jolt-jni (no native code): ray hits are handed over as keys into the stand-in table.
package com.github.stephengold.joltjni;

public abstract class CustomCastRayCollector {
    public abstract void addHit(long resultVa);
}
