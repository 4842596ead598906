/*
 * Builds the Jolt creation settings for a body that never moves, and keeps that body's Jolt pose
 * in step with the node's world transform. createBodyCreationSettings takes the collision shape
 * node's shape, scales it, then offsets it by the node's local position and rotation, and copies
 * the exported restitution and friction onto the settings. syncTransform works on an existing Jolt
 * body and writes a new pose only after the node's transform has been flagged dirty.
 */
package dev.duplicat.lumix.node.impl.physics.body.impl;

import com.github.stephengold.joltjni.BodyCreationSettings;
import com.github.stephengold.joltjni.BodyInterface;
import com.github.stephengold.joltjni.Quat;
import com.github.stephengold.joltjni.RVec3;
import com.github.stephengold.joltjni.RotatedTranslatedShape;
import com.github.stephengold.joltjni.ScaledShape;
import com.github.stephengold.joltjni.Shape;
import com.github.stephengold.joltjni.Vec3;
import com.github.stephengold.joltjni.enumerate.EActivation;
import com.github.stephengold.joltjni.enumerate.EMotionType;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.annotations.Range;
import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class StaticBody extends PhysicsBody {

    /**
     * Bounciness read only in createBodyCreationSettings, so its value matters at the moment the
     * settings are built.
     */
    @Export
    @Range
    private float restitution = 0f;

    /**
     * Surface friction, 0.5 by default, copied into the settings together with restitution.
     */
    @Export
    @Range
    private float friction = 0.5f;

    @Override
    protected BodyCreationSettings createBodyCreationSettings(CollisionShape collisionShape) {
        BodyCreationSettings bodyCreationSettings = new BodyCreationSettings();

        Vector3f shapePosition = collisionShape.getPosition();
        Quaternionf shapeRotation = collisionShape.getRotation();
        Vector3f shapeScale = collisionShape.getWorldScale();
        Shape shape = collisionShape.getShape();

        // A shape node that cannot build a shape, such as a mesh collider with no asset, yields no
        // settings at all.
        if (shape == null) {
            return null;
        }

        // Scale is applied innermost so that the offset below is not scaled with it. It uses the
        // shape node's world scale rather than its local scale.
        ScaledShape scaledShape = new ScaledShape(shape, new Vec3(shapeScale.x, shapeScale.y, shapeScale.z));
        RotatedTranslatedShape transformedShape = new RotatedTranslatedShape(
                new Vec3(shapePosition.x, shapePosition.y, shapePosition.z),
                new Quat(shapeRotation.x, shapeRotation.y, shapeRotation.z, shapeRotation.w),
                scaledShape
        );

        bodyCreationSettings.setShape(transformedShape);
        bodyCreationSettings.setMotionType(EMotionType.Static);
        bodyCreationSettings.setRestitution(restitution);
        bodyCreationSettings.setFriction(friction);

        return bodyCreationSettings;
    }

    @Override
    protected void syncTransform(BodyInterface bodyInterface) {
        // With no Jolt body there is nothing to move, and the dirty flag stays set for a later
        // call.
        if (joltBody == null) {
            return;
        }

        if (isTransformDirty()) {
            Vector3f worldPosition = getWorldPosition();
            Quaternionf worldRotation = getWorldRotation();

            bodyInterface.setPositionAndRotation(
                    joltBody.getId(),
                    new RVec3(worldPosition.x, worldPosition.y, worldPosition.z),
                    new Quat(worldRotation.x, worldRotation.y, worldRotation.z, worldRotation.w),
                    EActivation.Activate
            );

            // The flag is cleared only after the write, so a call skipped above leaves the pose
            // pending.
            clearTransformDirty();
        }
    }

}
