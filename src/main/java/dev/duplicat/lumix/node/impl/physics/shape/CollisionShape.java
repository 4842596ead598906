/*
 * Base for collider nodes that build a Jolt shape from their exported properties and cache it. Any
 * property change sets a dirty flag. The next getShape call then closes the cached shape, asks the
 * subclass's createShape for a new one and clears the flag. Bounds come from the built shape, or
 * from the node default when no shape can be built.
 */
package dev.duplicat.lumix.node.impl.physics.shape;

import com.github.stephengold.joltjni.AaBox;
import com.github.stephengold.joltjni.Shape;

import dev.duplicat.lumix.node.impl.Node3D;

import org.joml.Vector3f;

public abstract class CollisionShape extends Node3D {

    private Shape shape;
    private boolean shapeDirty = false;

    protected abstract Shape createShape();

    protected float clamp(float value) {
        // Keeps sizes positive and nonzero: -2 becomes 2, and 0 becomes 0.001.
        return org.joml.Math.max(org.joml.Math.abs(value), 0.001f);
    }

    public Shape getShape() {
        if (shape == null || shapeDirty) {
            if (shape != null) {
                shape.close();
            }
            shape = createShape();
            clearShapeDirty();
        }
        return shape;
    }

    @Override
    public void propertyChanged(String name, Object value) {
        markShapeDirty();
    }

    @Override
    public void getLocalBounds(Vector3f outMin, Vector3f outMax) {
        // Calling getShape here rebuilds a dirty shape, so the field read below is current.
        if (getShape() == null) {
            super.getLocalBounds(outMin, outMax);
            return;
        }

        AaBox bounds = shape.getLocalBounds();
        outMin.set(new Vector3f(bounds.getMin().getX(), bounds.getMin().getY(), bounds.getMin().getZ()));
        outMax.set(new Vector3f(bounds.getMax().getX(), bounds.getMax().getY(), bounds.getMax().getZ()));
    }

    public void markShapeDirty() {
        shapeDirty = true;
    }

    public void clearShapeDirty() {
        shapeDirty = false;
    }

}
