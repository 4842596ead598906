// Stand-in for jolt-jni (no native code): location vector (double precision).
package com.github.stephengold.joltjni;

import org.joml.Vector3f;

public class RVec3 {
    private final double x, y, z;

    public RVec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    RVec3(Vector3f v) {
        this(v.x, v.y, v.z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    Vector3f toVector3f() {
        return new Vector3f((float) x, (float) y, (float) z);
    }
}
