/*
 * Box collider whose exported size is the full edge length on each axis. Jolt takes half extents,
 * so each clamped component is halved, and a size of 1 gives 0.5.
 */
package dev.duplicat.lumix.node.impl.physics.shape.impl;

import com.github.stephengold.joltjni.BoxShape;
import com.github.stephengold.joltjni.Shape;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;

import org.joml.Vector3f;

public class BoxCollisionShape extends CollisionShape {

    @Export
    private Vector3f size = new Vector3f(1, 1, 1);

    @Override
    public Shape createShape() {
        return new BoxShape(clamp(size.x) * 0.5f, clamp(size.y) * 0.5f, clamp(size.z) * 0.5f);
    }

}
