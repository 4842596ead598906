// Stand-in for jolt-jni (no native code): convex hull of points (made by ConvexHullShapeSettings).
package com.github.stephengold.joltjni;

public class ConvexHullShape extends Shape {
    ConvexHullShape() {
    }
}
