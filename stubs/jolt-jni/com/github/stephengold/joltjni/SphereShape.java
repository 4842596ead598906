// Stand-in for jolt-jni (no native code): sphere by radius.
package com.github.stephengold.joltjni;

public class SphereShape extends Shape {
    public SphereShape(float radius) {
        super(radius, radius, radius);
    }
}
