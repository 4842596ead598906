// Stand-in for jolt-jni (no native code): quaternion.
package com.github.stephengold.joltjni;

import org.joml.Quaternionf;

public class Quat {
    private final float x, y, z, w;

    public Quat(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    Quat(Quaternionf q) {
        this(q.x, q.y, q.z, q.w);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getW() {
        return w;
    }

    Quaternionf toQuaternionf() {
        return new Quaternionf(x, y, z, w);
    }
}
