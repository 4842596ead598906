// Stand-in for jolt-jni (no native code): enum as the callers use it (kept, not simulated).
package com.github.stephengold.joltjni.enumerate;

public enum EMotionQuality {
    Discrete, LinearCast
}
