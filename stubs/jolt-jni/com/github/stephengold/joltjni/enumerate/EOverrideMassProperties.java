// Stand-in for jolt-jni (no native code): enum as the callers use it.
package com.github.stephengold.joltjni.enumerate;

/**
 * Jolt also has MassAndInertiaProvided, which this stub omits.
 */
public enum EOverrideMassProperties {
    CalculateMassAndInertia, CalculateInertia
}
