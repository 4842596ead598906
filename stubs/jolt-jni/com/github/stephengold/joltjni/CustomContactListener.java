// Stand-in for jolt-jni (no native code): contact callbacks; the arguments are keys into the stand-in table (bodies: their ids).
package com.github.stephengold.joltjni;

public class CustomContactListener {
    public void onContactAdded(long body1Va, long body2Va, long manifoldVa, long settingsVa) {
    }

    public void onContactPersisted(long body1Va, long body2Va, long manifoldVa, long settingsVa) {
    }

    public void onContactRemoved(long pairVa) {
    }
}
