// Stand-in for jolt-jni (no native code): cylinder along Y.
package com.github.stephengold.joltjni;

public class CylinderShape extends Shape {
    public CylinderShape(float halfHeight, float radius) {
        super(radius, halfHeight, radius);
    }
}
