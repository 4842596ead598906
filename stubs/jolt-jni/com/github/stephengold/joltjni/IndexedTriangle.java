// Stand-in for jolt-jni (no native code): triangle by vertex indices.
package com.github.stephengold.joltjni;

public class IndexedTriangle {
    final int[] indices;

    public IndexedTriangle(int i1, int i2, int i3) {
        this.indices = new int[] {i1, i2, i3};
    }
}
