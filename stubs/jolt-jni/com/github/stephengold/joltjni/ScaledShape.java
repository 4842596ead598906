// Stand-in for jolt-jni (no native code): scaled shape.
package com.github.stephengold.joltjni;

import org.joml.Matrix4f;

public class ScaledShape extends Shape {
    public ScaledShape(Shape shape, Vec3 scale) {
        add(shape, new Matrix4f().scaling(scale.getX(), scale.getY(), scale.getZ()));
    }
}
