// Stand-in for jolt-jni (no native code): contact between two world boxes at the middle of their overlap, kept relative to body 1.
package com.github.stephengold.joltjni;

public class ContactManifold {
    private final float penetrationDepth;
    private final RVec3 baseOffset;
    private final Vec3 worldSpaceNormal;
    private final Vec3[] relativeContactPointsOn1;

    ContactManifold(float penetrationDepth, RVec3 baseOffset, Vec3 worldSpaceNormal, Vec3... relativeContactPointsOn1) {
        this.penetrationDepth = penetrationDepth;
        this.baseOffset = baseOffset;
        this.worldSpaceNormal = worldSpaceNormal;
        this.relativeContactPointsOn1 = relativeContactPointsOn1;
    }

    public ContactManifold(long manifoldVa) {
        this((ContactManifold) JoltPhysicsObject.get(manifoldVa));
    }

    private ContactManifold(ContactManifold manifold) {
        this(manifold.penetrationDepth, manifold.baseOffset, manifold.worldSpaceNormal, manifold.relativeContactPointsOn1);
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

    public RVec3 getWorldSpaceContactPointOn1(int index) {
        return new RVec3(baseOffset.toVector3f().add(relativeContactPointsOn1[index].toVector3f()));
    }
}
