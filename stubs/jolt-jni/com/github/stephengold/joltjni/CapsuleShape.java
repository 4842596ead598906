// Stand-in for jolt-jni (no native code): capsule along Y.
package com.github.stephengold.joltjni;

public class CapsuleShape extends Shape {
    public CapsuleShape(float halfHeight, float radius) {
        super(radius, halfHeight + radius, radius);
    }
}
