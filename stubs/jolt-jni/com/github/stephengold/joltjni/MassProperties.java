// Stand-in for jolt-jni (no native code): mass of a body to be made.
package com.github.stephengold.joltjni;

public class MassProperties {
    float mass = 1f;

    public void scaleToMass(float mass) {
        this.mass = mass;
    }
}
