// Stand-in for jolt-jni (no native code): the body table seen through locks (BodyInterface implements it).
package com.github.stephengold.joltjni.readonly;

public interface ConstBodyLockInterfaceLocking {
}
