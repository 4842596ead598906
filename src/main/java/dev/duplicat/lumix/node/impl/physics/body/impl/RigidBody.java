/*
 * Dynamic physics body moved by Jolt's simulation. Its creation settings scale the collision shape
 * and then add its local offset, and they make the body dynamic. They scale the shape's mass
 * properties to the exported mass while Jolt works out inertia, and they copy the gravity,
 * damping, restitution, friction and motion-quality fields. Translation and rotation locks become
 * an allowed degrees of freedom mask, and a fully locked body becomes static. Each update pushes
 * node-side transform edits into Jolt and reads the simulated pose back. The velocity, force,
 * impulse, torque and pose methods reach the body by id and do nothing, or return null, until
 * setup creates it.
 */
package dev.duplicat.lumix.node.impl.physics.body.impl;

import com.github.stephengold.joltjni.BodyCreationSettings;
import com.github.stephengold.joltjni.BodyInterface;
import com.github.stephengold.joltjni.MassProperties;
import com.github.stephengold.joltjni.Quat;
import com.github.stephengold.joltjni.RVec3;
import com.github.stephengold.joltjni.RotatedTranslatedShape;
import com.github.stephengold.joltjni.ScaledShape;
import com.github.stephengold.joltjni.Shape;
import com.github.stephengold.joltjni.Vec3;
import com.github.stephengold.joltjni.enumerate.EActivation;
import com.github.stephengold.joltjni.enumerate.EMotionQuality;
import com.github.stephengold.joltjni.enumerate.EMotionType;
import com.github.stephengold.joltjni.enumerate.EOverrideMassProperties;

import dev.duplicat.lumix.constraint.Lock;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.annotations.Range;
import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class RigidBody extends PhysicsBody {
    /**
     * Total mass that the shape's mass properties are scaled to.
     */
    @Export
    private float mass = 1f;
    /**
     * Passed to Jolt as the gravity factor: 1 is normal gravity and 0 turns gravity off for this
     * body.
     */
    @Export
    private float gravityScale = 1f;
    @Export
    private EMotionQuality motionQuality = EMotionQuality.Discrete;
    @Export
    @Range
    private float linearDamping = 0.05f;
    @Export
    @Range
    private float angularDamping = 0.05f;
    @Export
    @Range
    private float restitution = 0f;
    @Export
    @Range
    private float friction = 0.5f;
    /**
     * A null lock leaves all three of its axes free; a lock's locked axes are left out of the DOF
     * mask.
     */
    @Export
    private Lock translationLock;
    @Export
    private Lock rotationLock;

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

        // Scale sits innermost, so the local offset is not scaled by it.
        ScaledShape scaledShape = new ScaledShape(shape, new Vec3(shapeScale.x, shapeScale.y, shapeScale.z));
        RotatedTranslatedShape transformedShape = new RotatedTranslatedShape(
                new Vec3(shapePosition.x, shapePosition.y, shapePosition.z),
                new Quat(shapeRotation.x, shapeRotation.y, shapeRotation.z, shapeRotation.w),
                scaledShape
        );

        bodyCreationSettings.setShape(transformedShape);
        bodyCreationSettings.setMotionType(EMotionType.Dynamic);
        // Must follow setShape, since the settings work out these properties from the shape that
        // was set.
        MassProperties massProperties = bodyCreationSettings.getMassProperties();
        // Only the total changes: a shape whose computed mass is 4 with mass 1 has its mass
        // properties divided by 4.
        massProperties.scaleToMass(mass);
        bodyCreationSettings.setMassPropertiesOverride(massProperties);
        // CalculateInertia keeps the mass from the override and has Jolt compute the inertia
        // itself.
        bodyCreationSettings.setOverrideMassProperties(EOverrideMassProperties.CalculateInertia);
        bodyCreationSettings.setGravityFactor(gravityScale);
        bodyCreationSettings.setMotionQuality(motionQuality);
        bodyCreationSettings.setLinearDamping(linearDamping);
        bodyCreationSettings.setAngularDamping(angularDamping);
        bodyCreationSettings.setRestitution(restitution);
        bodyCreationSettings.setFriction(friction);

        // Example: a translation lock on Y alone and no rotation lock give 0x01 | 0x04 | 0x38 =
        // 0x3D.
        int dofsMask = buildDofs(translationLock, rotationLock);

        // With every axis locked the mask is 0 and no axis is free, so the Dynamic type set above
        // is replaced by Static.
        if (dofsMask == 0)
            bodyCreationSettings.setMotionType(EMotionType.Static);

        // The mask is stored even for a static body, which then gets 0.
        bodyCreationSettings.setAllowedDofs(dofsMask);

        return bodyCreationSettings;
    }

    /**
     * Bits 0 to 2 are translation X, Y and Z and bits 3 to 5 are rotation X, Y and Z, in the order
     * of Jolt's allowed DOF flags; a set bit means the axis may move.
     */
    private int buildDofs(Lock translationLock, Lock rotationLock) {
        int mask = 0;

        if (translationLock != null) {
            if (!translationLock.isXLocked()) mask |= 0x01;
            if (!translationLock.isYLocked()) mask |= 0x02;
            if (!translationLock.isZLocked()) mask |= 0x04;
        } else {
            // No translation lock means all three translation bits (0x07) are set.
            mask |= 0x07;
        }

        if (rotationLock != null) {
            if (!rotationLock.isXLocked()) mask |= 0x08;
            if (!rotationLock.isYLocked()) mask |= 0x10;
            if (!rotationLock.isZLocked()) mask |= 0x20;
        } else {
            // No rotation lock sets all three rotation bits, 0x08 | 0x10 | 0x20 = 0x38.
            mask |= 0x38;
        }

        return mask;
    }

    @Override
    protected void syncTransform(BodyInterface bodyInterface) {
        if (joltBody == null)
            return;

        // A node transform changed since the last sync is teleported into Jolt first; without this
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
            clearTransformDirty();
        }

        // The read-back runs on every update, so the node follows the simulation and shows changes
        // from the setters below one update later.
        RVec3 joltPosition = bodyInterface.getPosition(joltBody.getId());
        Quat joltRotation = bodyInterface.getRotation(joltBody.getId());

        // Jolt's position parts are cast down to float for the JOML vector.
        setWorldPosition(new Vector3f((float) joltPosition.x(), (float) joltPosition.y(), (float) joltPosition.z()));
        setWorldRotation(new Quaternionf(joltRotation.getX(), joltRotation.getY(), joltRotation.getZ(), joltRotation.getW()));
    }

    /**
     * Returns a new JOML vector, or null when no Jolt body exists.
     */
    public Vector3f getLinearVelocity() {
        if (joltBody == null)
            return null;

        // Uses the physicsManager cached at setup, as every velocity, force and pose method below
        // does.
        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        Vec3 velocity = bodyInterface.getLinearVelocity(joltBody.getId());
        return new Vector3f(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    /**
     * Replaces the velocity outright, with no added acceleration.
     */
    public void setLinearVelocity(Vector3f velocity) {
        if (joltBody == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        bodyInterface.setLinearVelocity(
                joltBody.getId(),
                new Vec3(velocity.x, velocity.y, velocity.z)
        );
    }

    /**
     * Returns a new JOML vector, or null when no Jolt body exists.
     */
    public Vector3f getAngularVelocity() {
        if (joltBody == null)
            return null;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        Vec3 velocity = bodyInterface.getAngularVelocity(joltBody.getId());
        return new Vector3f(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    public void setAngularVelocity(Vector3f velocity) {
        if (joltBody == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        bodyInterface.setAngularVelocity(
                joltBody.getId(),
                new Vec3(velocity.x, velocity.y, velocity.z)
        );
    }

    /**
     * An impulse changes velocity at once, while the force and torque below build up and act over
     * the next physics step.
     */
    public void addImpulse(Vector3f impulse) {
        if (joltBody == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        bodyInterface.addImpulse(
                joltBody.getId(),
                new Vec3(impulse.x, impulse.y, impulse.z)
        );
    }

    public void addForce(Vector3f force) {
        if (joltBody == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        bodyInterface.addForce(
                joltBody.getId(),
                new Vec3(force.x, force.y, force.z)
        );
    }

    public void addTorque(Vector3f torque) {
        if (joltBody == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        bodyInterface.addTorque(
                joltBody.getId(),
                new Vec3(torque.x, torque.y, torque.z)
        );
    }

    /**
     * Teleports the body to the new position and leaves its velocity as Jolt had it; the node
     * shows the move at the next syncTransform.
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

    /**
     * Keeps the current Jolt position and replaces only the rotation.
     */
    public void setBodyRotation(Quaternionf worldRotation) {
        if (joltBody == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        RVec3 joltPosition = bodyInterface.getPosition(joltBody.getId());
        bodyInterface.setPositionAndRotation(
                joltBody.getId(),
                joltPosition,
                new Quat(worldRotation.x, worldRotation.y, worldRotation.z, worldRotation.w),
                EActivation.Activate
        );
    }

    /**
     * Sets position and rotation in one call instead of two separate teleports.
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

}
