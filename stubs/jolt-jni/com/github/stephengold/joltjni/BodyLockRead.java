// Stand-in for jolt-jni (no native code): read lock on a body of the table.
package com.github.stephengold.joltjni;

import com.github.stephengold.joltjni.readonly.ConstBody;
import com.github.stephengold.joltjni.readonly.ConstBodyLockInterfaceLocking;

public class BodyLockRead {
    private final Body body;

    public BodyLockRead(ConstBodyLockInterfaceLocking lockInterface, int bodyId) {
        this.body = ((BodyInterface) lockInterface).bodies.get(bodyId);
    }

    public boolean succeeded() {
        return body != null;
    }

    public ConstBody getBody() {
        return body;
    }

    public void releaseLock() {
    }
}
