/*
 * One cascade's light projection-view matrix and split depth, written in place by
 * CascadeShadowManager through package access.
 */
package dev.duplicat.lumix.render.shadow;

import org.joml.Matrix4f;

public class CascadeShadow {

    final Matrix4f projectionViewMatrix = new Matrix4f();
    float splitDistance;

    public Matrix4f getProjectionViewMatrix() {
        return projectionViewMatrix;
    }

    public float getSplitDistance() {
        return splitDistance;
    }
}
