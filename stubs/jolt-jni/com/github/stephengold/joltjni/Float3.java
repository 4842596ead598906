// Stand-in for jolt-jni (no native code): vertex.
package com.github.stephengold.joltjni;

public class Float3 {
    final float x, y, z;

    public Float3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
