/*
 * Merges the collision shapes of other referenced nodes into one static Jolt compound shape. Each
 * referenced node adds its own cached shape, wrapped in its local scale and placed at its local
 * position and rotation, so those nodes are laid out in this node's space. Null references,
 * unresolved nodes and nodes without a shape are skipped. getLocalBounds mirrors that layout: it
 * transforms each child's bounds by the same position, rotation and scale and merges the results
 * into the output.
 */
package dev.duplicat.lumix.node.impl.physics.shape.impl;

import com.github.stephengold.joltjni.Quat;
import com.github.stephengold.joltjni.ScaledShape;
import com.github.stephengold.joltjni.Shape;
import com.github.stephengold.joltjni.ShapeRefC;
import com.github.stephengold.joltjni.ShapeResult;
import com.github.stephengold.joltjni.StaticCompoundShapeSettings;
import com.github.stephengold.joltjni.Vec3;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.NodeReference;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class CompoundCollisionShape extends CollisionShape {

    @Export
    private List<NodeReference<CollisionShape>> shapes;

    @Override
    protected Shape createShape() {
        StaticCompoundShapeSettings compoundShapeSettings = new StaticCompoundShapeSettings();

        // With no entries the node reports no shape, so a StaticBody given it builds no settings.
        if (shapes == null || shapes.isEmpty()) {
            return null;
        }

        for (NodeReference<CollisionShape> referenceShape : shapes) {
            if (referenceShape == null) {
                continue;
            }

            CollisionShape collisionShape = referenceShape.get();
            if (collisionShape == null) {
                continue;
            }

            Vector3f shapePosition = collisionShape.getPosition();
            Quaternionf shapeRotation = collisionShape.getRotation();
            // Local scale is used here, because the compound as a whole is later scaled by the
            // world scale of the node that owns it.
            Vector3f shapeScale = collisionShape.getScale();
            Shape shape = collisionShape.getShape();

            if (shape == null) {
                continue;
            }

            ScaledShape scaledShape = new ScaledShape(shape, new Vec3(shapeScale.x, shapeScale.y, shapeScale.z));
            compoundShapeSettings.addShape(
                    new Vec3(shapePosition.x, shapePosition.y, shapePosition.z),
                    new Quat(shapeRotation.x, shapeRotation.y, shapeRotation.z, shapeRotation.w),
                    scaledShape
            );
        }

        ShapeResult result = compoundShapeSettings.create();
        // Any build error makes the node report no shape.
        if (!result.isValid()) {
            return null;
        }
        ShapeRefC ref = result.get();

        return (Shape) ref.getPtr();
    }

    @Override
    public void getLocalBounds(Vector3f outMin, Vector3f outMax) {
        if (shapes == null) {
            return;
        }

        for (NodeReference<CollisionShape> referenceShape : shapes) {
            if (referenceShape == null) {
                continue;
            }

            CollisionShape collisionShape = referenceShape.get();
            if (collisionShape == null) {
                continue;
            }

            Vector3f collisionShapeMin = new Vector3f();
            Vector3f collisionShapeMax = new Vector3f();
            collisionShape.getLocalBounds(collisionShapeMin, collisionShapeMax);
            // Example: a child box of size 2 at position (3,0,0) with no rotation and unit scale
            // spans -1 to 1 on x locally and 2 to 4 after this transform.
            new Matrix4f().translationRotateScale(collisionShape.getPosition(), collisionShape.getRotation(), collisionShape.getScale())
                    .transformAab(collisionShapeMin, collisionShapeMax, collisionShapeMin, collisionShapeMax);
            // outMin and outMax are only widened here, so callers must seed them before the call.
            outMin.min(collisionShapeMin);
            outMax.max(collisionShapeMax);
        }

    }

}
