// Stand-in for jolt-jni (no native code): box by half extents.
package com.github.stephengold.joltjni;

public class BoxShape extends Shape {
    public BoxShape(float halfX, float halfY, float halfZ) {
        super(halfX, halfY, halfZ);
    }
}
