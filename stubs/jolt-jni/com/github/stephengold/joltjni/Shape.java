// Stand-in for jolt-jni (no native code): a shape is its local bounding box.
package com.github.stephengold.joltjni;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Shape extends JoltPhysicsObject {
    final Vector3f min = new Vector3f(Float.POSITIVE_INFINITY), max = new Vector3f(Float.NEGATIVE_INFINITY);

    Shape() {
    }

    Shape(float halfX, float halfY, float halfZ) {
        min.set(-halfX, -halfY, -halfZ);
        max.set(halfX, halfY, halfZ);
    }

    static Matrix4f transform(Vec3 offset, Quat rotation) {
        return new Matrix4f().translationRotate(offset.getX(), offset.getY(), offset.getZ(), rotation.toQuaternionf());
    }

    void add(Shape shape, Matrix4f transform) {
        Vector3f shapeMin = new Vector3f(), shapeMax = new Vector3f();
        transform.transformAab(shape.min, shape.max, shapeMin, shapeMax);
        min.min(shapeMin);
        max.max(shapeMax);
    }

    void add(Vector3f point) {
        min.min(point);
        max.max(point);
    }

    public AaBox getLocalBounds() {
        return new AaBox(new Vec3(min), new Vec3(max));
    }
}
