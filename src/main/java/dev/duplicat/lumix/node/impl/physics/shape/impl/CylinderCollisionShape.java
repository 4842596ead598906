/*
 * Cylinder collider. The clamped height is halved for Jolt's half-height argument, so the default
 * of 1 gives 0.5, and the clamped radius is passed unchanged.
 */
package dev.duplicat.lumix.node.impl.physics.shape.impl;

import com.github.stephengold.joltjni.CylinderShape;
import com.github.stephengold.joltjni.Shape;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;

public class CylinderCollisionShape extends CollisionShape {

    @Export
    private float height = 1f;

    @Export
    private float radius = 0.5f;

    @Override
    public Shape createShape() {
        return new CylinderShape(clamp(height) * 0.5f, clamp(radius));
    }

}
