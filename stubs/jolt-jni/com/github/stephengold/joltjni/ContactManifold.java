// Stand-in for jolt-jni (no native code): contact between two world boxes.
package com.github.stephengold.joltjni;

public class ContactManifold {
    private final float penetrationDepth;
    private final RVec3 baseOffset;
    private final Vec3 worldSpaceNormal;

    ContactManifold(float penetrationDepth, RVec3 baseOffset, Vec3 worldSpaceNormal) {
        this.penetrationDepth = penetrationDepth;
        this.baseOffset = baseOffset;
        this.worldSpaceNormal = worldSpaceNormal;
    }

    public ContactManifold(long manifoldVa) {
        this((ContactManifold) JoltPhysicsObject.get(manifoldVa));
    }

    private ContactManifold(ContactManifold manifold) {
        this(manifold.penetrationDepth, manifold.baseOffset, manifold.worldSpaceNormal);
    }

    public float getPenetrationDepth() {
        return penetrationDepth;
    }

    public RVec3 getBaseOffset() {
        return baseOffset;
    }

    public Vec3 getWorldSpaceNormal() {
        return worldSpaceNormal;
    }
}
