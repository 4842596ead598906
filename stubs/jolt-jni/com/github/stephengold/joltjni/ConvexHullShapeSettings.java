// Stand-in for jolt-jni (no native code): convex hull settings: the points bound the hull.
package com.github.stephengold.joltjni;

public class ConvexHullShapeSettings {
    private final ConvexHullShape shape = new ConvexHullShape();

    public ConvexHullShapeSettings(Vec3[] points, float maxConvexRadius) {
        for (Vec3 point : points) {
            shape.add(point.toVector3f());
        }
    }

    public ShapeResult create() {
        return new ShapeResult(shape);
    }
}
