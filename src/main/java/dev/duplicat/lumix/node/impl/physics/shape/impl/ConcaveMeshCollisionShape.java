/*
 * Builds a triangle-mesh collider from a mesh asset's flat vertex and index arrays. It returns no
 * shape when there is no asset reference, when the asset does not resolve, or when Jolt rejects
 * the mesh.
 */
package dev.duplicat.lumix.node.impl.physics.shape.impl;

import com.github.stephengold.joltjni.Float3;
import com.github.stephengold.joltjni.IndexedTriangle;
import com.github.stephengold.joltjni.IndexedTriangleList;
import com.github.stephengold.joltjni.MeshShape;
import com.github.stephengold.joltjni.MeshShapeSettings;
import com.github.stephengold.joltjni.Shape;
import com.github.stephengold.joltjni.ShapeRefC;
import com.github.stephengold.joltjni.ShapeResult;
import com.github.stephengold.joltjni.VertexList;

import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;

public class ConcaveMeshCollisionShape extends CollisionShape {

    @Export
    private AssetReference<MeshAsset> meshAsset;

    @Override
    public Shape createShape() {
        if (meshAsset == null) {
            return null;
        }

        MeshAsset mesh = meshAsset.get();
        if (mesh == null) {
            return null;
        }

        float[] vertices = mesh.getVertices();
        int[] indices = mesh.getIndices();

        VertexList vertexList = new VertexList();
        // Vertices are packed as x, y, z per point: a 9-float array gives 3 points, and integer
        // division drops any trailing 1 or 2 floats.
        for (int i = 0; i < vertices.length / 3; i++) {
            vertexList.pushBack(new Float3(vertices[i * 3], vertices[i * 3 + 1], vertices[i * 3 + 2]));
        }

        IndexedTriangleList indexedTriangleList = new IndexedTriangleList();
        // Each group of three indices forms one triangle, pointing at the points above by
        // position, so 6 indices give 2 triangles. Integer division drops trailing indices the
        // same way.
        for (int i = 0; i < indices.length / 3; i++) {
            indexedTriangleList.pushBack(new IndexedTriangle(indices[i * 3], indices[i * 3 + 1], indices[i * 3 + 2]));
        }

        MeshShapeSettings meshShapeSettings = new MeshShapeSettings(vertexList, indexedTriangleList);

        ShapeResult result = meshShapeSettings.create();
        if (!result.isValid()) {
            return null;
        }
        ShapeRefC ref = result.get();
        // The result is cast to the mesh type, which is what mesh shape settings build.
        return (MeshShape) ref.getPtr();
    }

}
