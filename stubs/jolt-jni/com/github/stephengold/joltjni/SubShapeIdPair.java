// Stand-in for jolt-jni (no native code): the two bodies of an ended contact.
package com.github.stephengold.joltjni;

public class SubShapeIdPair {
    private final int body1Id, body2Id;

    SubShapeIdPair(int body1Id, int body2Id) {
        this.body1Id = body1Id;
        this.body2Id = body2Id;
    }

    public SubShapeIdPair(long pairVa) {
        this((SubShapeIdPair) JoltPhysicsObject.get(pairVa));
    }

    private SubShapeIdPair(SubShapeIdPair pair) {
        this(pair.body1Id, pair.body2Id);
    }

    public int getBody1Id() {
        return body1Id;
    }

    public int getBody2Id() {
        return body2Id;
    }
}
