// Stand-in for jolt-jni (no native code): ray from an origin along an offset (fraction 1 = its end).
package com.github.stephengold.joltjni;

public class RRayCast {
    final RVec3 origin;
    final Vec3 direction;

    public RRayCast(RVec3 origin, Vec3 direction) {
        this.origin = origin;
        this.direction = direction;
    }

    public RVec3 getPointOnRay(float fraction) {
        return new RVec3(origin.toVector3f().fma(fraction, direction.toVector3f()));
    }
}
