// Stand-in for jolt-jni (no native code): read-only view of a body.
package com.github.stephengold.joltjni.readonly;

import com.github.stephengold.joltjni.RVec3;
import com.github.stephengold.joltjni.Vec3;

public interface ConstBody {
    Vec3 getWorldSpaceSurfaceNormal(int subShapeId, RVec3 point);
}
