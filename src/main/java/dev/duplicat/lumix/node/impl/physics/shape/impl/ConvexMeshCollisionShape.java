/*
 * Builds a convex hull collider around all vertices of a mesh asset and never reads its indices,
 * so a concave mesh is wrapped in its outer hull. It returns no shape when there is no asset
 * reference, when the asset does not resolve, or when the hull build fails.
 */
package dev.duplicat.lumix.node.impl.physics.shape.impl;

import com.github.stephengold.joltjni.ConvexHullShape;
import com.github.stephengold.joltjni.ConvexHullShapeSettings;
import com.github.stephengold.joltjni.Shape;
import com.github.stephengold.joltjni.ShapeRefC;
import com.github.stephengold.joltjni.ShapeResult;
import com.github.stephengold.joltjni.Vec3;

import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.annotations.Range;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;

public class ConvexMeshCollisionShape extends CollisionShape {

    @Export
    private AssetReference<MeshAsset> meshAsset;

    /**
     * Rounding radius passed to the hull settings, 0.05 by default. Unlike the primitive shapes'
     * sizes, it does not go through clamp.
     */
    @Export
    @Range
    private float maxConvexRadius = 0.05f;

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
        // Three floats make one point, so 12 floats give 4 hull points.
        Vec3[] points = new Vec3[vertices.length / 3];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Vec3(vertices[i * 3], vertices[i * 3 + 1], vertices[i * 3 + 2]);
        }

        ConvexHullShapeSettings convexHullShapeSettings = new ConvexHullShapeSettings(points, maxConvexRadius);

        ShapeResult result = convexHullShapeSettings.create();
        if (!result.isValid()) {
            return null;
        }
        ShapeRefC ref = result.get();
        return (ConvexHullShape) ref.getPtr();
    }

}
