// Stand-in for jolt-jni (no native code): shape moved and turned within its body.
package com.github.stephengold.joltjni;

public class RotatedTranslatedShape extends Shape {
    public RotatedTranslatedShape(Vec3 offset, Quat rotation, Shape shape) {
        add(shape, transform(offset, rotation));
    }
}
