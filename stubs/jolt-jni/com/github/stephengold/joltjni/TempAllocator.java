// Stand-in for jolt-jni (no native code): nothing to keep.
package com.github.stephengold.joltjni;

public class TempAllocator {
}
