// Stand-in for jolt-jni (no native code): axis-aligned box.
package com.github.stephengold.joltjni;

public class AaBox {
    private final Vec3 min, max;

    public AaBox(Vec3 min, Vec3 max) {
        this.min = min;
        this.max = max;
    }

    public Vec3 getMin() {
        return min;
    }

    public Vec3 getMax() {
        return max;
    }
}
