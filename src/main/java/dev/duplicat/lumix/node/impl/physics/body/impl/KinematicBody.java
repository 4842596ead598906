/*
 * Physics body with Jolt's kinematic motion type, which code moves and forces do not push. Its
 * creation settings scale the collision shape and then wrap it in the shape node's local offset.
 * Each update first pushes a transform edited on the node into Jolt, then copies Jolt's transform
 * back onto the node. The public setters write to the Jolt body alone and reach the node through
 * that read-back on the next update. moveKinematic instead gives Jolt a target pose to reach over
 * one time step.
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

import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Motion type is the only physical setting applied; mass, damping, friction and DOF locks are left
 * at the creation defaults.
 */
public class KinematicBody extends PhysicsBody {
    @Override
    protected BodyCreationSettings createBodyCreationSettings(CollisionShape collisionShape) {
        BodyCreationSettings bodyCreationSettings = new BodyCreationSettings();

        // The offset uses the shape node's local position and rotation but its world scale.
        Vector3f shapePosition = collisionShape.getPosition();
        Quaternionf shapeRotation = collisionShape.getRotation();
        Vector3f shapeScale = collisionShape.getWorldScale();
        Shape shape = collisionShape.getShape();

        // A missing underlying shape returns null, which makes PhysicsBody.setup skip body
        // creation.
        if (shape == null)
            return null;

        // Scale sits innermost, so the offset around it is not scaled: a shape at local (1,0,0)
        // with scale 2 stays centred at 1, not 2.
        ScaledShape scaledShape = new ScaledShape(shape, new Vec3(shapeScale.x, shapeScale.y, shapeScale.z));
        RotatedTranslatedShape transformedShape = new RotatedTranslatedShape(
                new Vec3(shapePosition.x, shapePosition.y, shapePosition.z),
                new Quat(shapeRotation.x, shapeRotation.y, shapeRotation.z, shapeRotation.w),
                scaledShape
        );

        bodyCreationSettings.setShape(transformedShape);
        bodyCreationSettings.setMotionType(EMotionType.Kinematic);

        return bodyCreationSettings;
    }

    @Override
    protected void syncTransform(BodyInterface bodyInterface) {
        if (joltBody == null)
            return;

        // A node transform changed since the last sync is first teleported into Jolt; without this
        // step the read-back below would wipe out the edit.
        if (isTransformDirty()) {
            Vector3f worldPosition = getWorldPosition();
            Quaternionf worldRotation = getWorldRotation();
            bodyInterface.setPositionAndRotation(
                    joltBody.getId(),
                    new RVec3(worldPosition.x, worldPosition.y, worldPosition.z),
                    new Quat(worldRotation.x, worldRotation.y, worldRotation.z, worldRotation.w),
                    EActivation.Activate
            );
            // Clearing the flag means each edit is pushed only once, not on every later update.
            clearTransformDirty();
        }

        // The read-back runs on every update, so the node always ends up at the pose Jolt holds,
        // including moves from the setters below.
        RVec3 joltPosition = bodyInterface.getPosition(joltBody.getId());
        Quat joltRotation = bodyInterface.getRotation(joltBody.getId());

        // Jolt's position parts are cast down to float for the JOML vector.
        setWorldPosition(new Vector3f((float) joltPosition.x(), (float) joltPosition.y(), (float) joltPosition.z()));
        setWorldRotation(new Quaternionf(joltRotation.getX(), joltRotation.getY(), joltRotation.getZ(), joltRotation.getW()));
    }

    /**
     * Writes to Jolt only, through the physicsManager cached at setup; the node's own transform
     * catches up at the next syncTransform.
     */
    public void setBodyPosition(Vector3f worldPosition) {
        if (joltBody == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        bodyInterface.setPosition(
                joltBody.getId(),
                new RVec3(worldPosition.x, worldPosition.y, worldPosition.z),
                EActivation.Activate
        );
    }

    public void setBodyRotation(Quaternionf worldRotation) {
        if (joltBody == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        // Reads the current Jolt position so that only the rotation changes.
        RVec3 joltPosition = bodyInterface.getPosition(joltBody.getId());
        bodyInterface.setPositionAndRotation(
                joltBody.getId(),
                joltPosition,
                new Quat(worldRotation.x, worldRotation.y, worldRotation.z, worldRotation.w),
                EActivation.Activate
        );
    }

    /**
     * Sets both parts in one call, which replaces a setBodyPosition followed by setBodyRotation.
     */
    public void setBodyPositionAndRotation(Vector3f worldPosition, Quaternionf worldRotation) {
        if (joltBody == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        bodyInterface.setPositionAndRotation(
                joltBody.getId(),
                new RVec3(worldPosition.x, worldPosition.y, worldPosition.z),
                new Quat(worldRotation.x, worldRotation.y, worldRotation.z, worldRotation.w),
                EActivation.Activate
        );
    }

    /**
     * Unlike the setters, which teleport, this gives Jolt a target pose and the time step in which
     * to reach it, so the body moves there with a velocity.
     */
    public void moveKinematic(Vector3f worldPosition, Quaternionf worldRotation, float delta) {
        if (joltBody == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        bodyInterface.moveKinematic(
                joltBody.getId(),
                new RVec3(worldPosition.x, worldPosition.y, worldPosition.z),
                new Quat(worldRotation.x, worldRotation.y, worldRotation.z, worldRotation.w),
                delta
        );
    }

}
