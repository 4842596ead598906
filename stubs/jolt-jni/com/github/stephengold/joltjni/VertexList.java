// Stand-in for jolt-jni (no native code): list of vertices.
package com.github.stephengold.joltjni;

import java.util.ArrayList;
import java.util.List;

public class VertexList {
    final List<Float3> vertices = new ArrayList<>();

    public void pushBack(Float3 vertex) {
        vertices.add(vertex);
    }
}
