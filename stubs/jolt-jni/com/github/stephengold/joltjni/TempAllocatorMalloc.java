// Stand-in for jolt-jni (no native code): malloc allocator, nothing to keep.
package com.github.stephengold.joltjni;

public class TempAllocatorMalloc extends TempAllocator {
}
