/*
 * Sphere collider that passes its clamped radius to Jolt, so a radius of 0 becomes 0.001 and a
 * radius of -0.5 becomes 0.5.
 */
package dev.duplicat.lumix.node.impl.physics.shape.impl;

import com.github.stephengold.joltjni.Shape;
import com.github.stephengold.joltjni.SphereShape;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;

public class SphereCollisionShape extends CollisionShape {

    @Export
    private float radius = 0.5f;

    @Override
    public Shape createShape() {
        return new SphereShape(clamp(radius));
    }

}
