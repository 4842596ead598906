// Stand-in for jolt-jni (no native code): a transform; only translations are made.
package com.github.stephengold.joltjni;

public class RMat44 {
    final RVec3 translation;

    private RMat44(RVec3 translation) {
        this.translation = translation;
    }

    public static RMat44 sTranslation(RVec3 translation) {
        return new RMat44(translation);
    }
}
