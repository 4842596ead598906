// Stand-in for jolt-jni (no native code): outcome of a shape settings create(); an empty shape is an error.
package com.github.stephengold.joltjni;

public class ShapeResult {
    private final Shape shape;

    ShapeResult(Shape shape) {
        this.shape = shape.min.x <= shape.max.x ? shape : null;
    }

    public boolean isValid() {
        return shape != null;
    }

    public ShapeRefC get() {
        return new ShapeRefC(shape);
    }
}
