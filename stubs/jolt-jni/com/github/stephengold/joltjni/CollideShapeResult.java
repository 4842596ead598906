// Stand-in for jolt-jni (no native code): shape overlap hit: the body touched.
package com.github.stephengold.joltjni;

public class CollideShapeResult {
    private final int bodyId2;

    CollideShapeResult(int bodyId2) {
        this.bodyId2 = bodyId2;
    }

    public CollideShapeResult(long resultVa) {
        this(((CollideShapeResult) JoltPhysicsObject.get(resultVa)).bodyId2);
    }

    public int getBodyId2() {
        return bodyId2;
    }
}
