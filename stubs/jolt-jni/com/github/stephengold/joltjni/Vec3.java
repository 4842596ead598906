// Stand-in for jolt-jni (no native code): vector.
package com.github.stephengold.joltjni;

import org.joml.Vector3f;

public class Vec3 {
    private final float x, y, z;

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    Vec3(Vector3f v) {
        this(v.x, v.y, v.z);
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

    Vector3f toVector3f() {
        return new Vector3f(x, y, z);
    }
}
