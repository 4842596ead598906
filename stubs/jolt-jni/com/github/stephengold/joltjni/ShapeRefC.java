// Stand-in for jolt-jni (no native code): counted reference to a shape.
package com.github.stephengold.joltjni;

public class ShapeRefC {
    private final Shape shape;

    ShapeRefC(Shape shape) {
        this.shape = shape;
    }

    public Shape getPtr() {
        return shape;
    }
}
