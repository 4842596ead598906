// Stand-in for jolt-jni (no native code): list of triangles.
package com.github.stephengold.joltjni;

import java.util.ArrayList;
import java.util.List;

public class IndexedTriangleList {
    final List<IndexedTriangle> triangles = new ArrayList<>();

    public void pushBack(IndexedTriangle triangle) {
        triangles.add(triangle);
    }
}
