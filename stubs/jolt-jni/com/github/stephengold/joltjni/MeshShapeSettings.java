// Stand-in for jolt-jni (no native code): mesh settings: the triangles bound the mesh.
package com.github.stephengold.joltjni;

import org.joml.Vector3f;

public class MeshShapeSettings {
    private final MeshShape shape = new MeshShape();

    public MeshShapeSettings(VertexList vertices, IndexedTriangleList triangles) {
        for (IndexedTriangle triangle : triangles.triangles) {
            for (int index : triangle.indices) {
                Float3 vertex = vertices.vertices.get(index);
                shape.add(new Vector3f(vertex.x, vertex.y, vertex.z));
            }
        }
    }

    public ShapeResult create() {
        return new ShapeResult(shape);
    }
}
