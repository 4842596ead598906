// Stand-in for jolt-jni (no native code): triangle mesh (made by MeshShapeSettings).
package com.github.stephengold.joltjni;

public class MeshShape extends Shape {
    MeshShape() {
    }
}
