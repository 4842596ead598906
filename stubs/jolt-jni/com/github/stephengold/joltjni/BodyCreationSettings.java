// Stand-in for jolt-jni (no native code): what a new body starts with (restitution, friction and motion quality are not simulated;
// the mass calculated from the shape is its bounding box at Jolt's default density).
package com.github.stephengold.joltjni;

import com.github.stephengold.joltjni.enumerate.EMotionQuality;
import com.github.stephengold.joltjni.enumerate.EMotionType;
import com.github.stephengold.joltjni.enumerate.EOverrideMassProperties;

import org.joml.Vector3f;

/**
 * Unlike jolt-jni, motion quality, restitution and friction setters ignore their arguments.
 * Calculated mass is bounding-box volume times 1000, e.g. a 1×2×3 box gives 6000, and an override
 * keeps only mass, not inertia.
 */
public class BodyCreationSettings {
    private static final float DENSITY = 1000f;

    final MassProperties massPropertiesOverride = new MassProperties();
    EOverrideMassProperties overrideMassProperties = EOverrideMassProperties.CalculateMassAndInertia;
    Shape shape;
    EMotionType motionType = EMotionType.Dynamic;
    int objectLayer;
    boolean sensor;
    RVec3 position = new RVec3(0, 0, 0);
    Quat rotation = new Quat(0, 0, 0, 1);
    float gravityFactor = 1f, linearDamping = 0.05f, angularDamping = 0.05f;
    int allowedDofs = 0x3f;

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setMotionType(EMotionType motionType) {
        this.motionType = motionType;
    }

    public void setObjectLayer(int objectLayer) {
        this.objectLayer = objectLayer;
    }

    public void setIsSensor(boolean sensor) {
        this.sensor = sensor;
    }

    public void setPosition(RVec3 position) {
        this.position = position;
    }

    public void setRotation(Quat rotation) {
        this.rotation = rotation;
    }

    public MassProperties getMassProperties() {
        MassProperties massProperties = new MassProperties();
        Vector3f size = new Vector3f(shape.max).sub(shape.min);
        massProperties.mass = overrideMassProperties == EOverrideMassProperties.CalculateMassAndInertia
                ? DENSITY * size.x * size.y * size.z : massPropertiesOverride.mass;
        return massProperties;
    }

    public void setMassPropertiesOverride(MassProperties massProperties) {
        massPropertiesOverride.mass = massProperties.mass;
    }

    public void setOverrideMassProperties(EOverrideMassProperties overrideMassProperties) {
        this.overrideMassProperties = overrideMassProperties;
    }

    public void setGravityFactor(float gravityFactor) {
        this.gravityFactor = gravityFactor;
    }

    public void setLinearDamping(float linearDamping) {
        this.linearDamping = linearDamping;
    }

    public void setAngularDamping(float angularDamping) {
        this.angularDamping = angularDamping;
    }

    public void setAllowedDofs(int allowedDofs) {
        this.allowedDofs = allowedDofs;
    }

    public void setMotionQuality(EMotionQuality motionQuality) {
    }

    public void setRestitution(float restitution) {
    }

    public void setFriction(float friction) {
    }
}
