// Stand-in for jolt-jni (no native code): ray hit: body and fraction along the ray (one sub-shape per body).
package com.github.stephengold.joltjni;

public class RayCastResult {
    private final int bodyId;
    private final float fraction;

    RayCastResult(int bodyId, float fraction) {
        this.bodyId = bodyId;
        this.fraction = fraction;
    }

    public RayCastResult(CustomCastRayCollector collector, long resultVa) {
        this((RayCastResult) JoltPhysicsObject.get(resultVa));
    }

    private RayCastResult(RayCastResult result) {
        this(result.bodyId, result.fraction);
    }

    public int getBodyId() {
        return bodyId;
    }

    public float getFraction() {
        return fraction;
    }

    public int getSubShapeId2() {
        return 0;
    }
}
