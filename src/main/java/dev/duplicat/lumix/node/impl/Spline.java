/*
 * A Node3D that places a SplineCurve in the scene. Each world-space query passes the node's
 * current world position, rotation and scale to the curve. getWorldPosition recomputes the world
 * transforms on every call. Only getLocalBounds checks for a missing curve; every other method
 * needs splineCurve to be set.
 */
package dev.duplicat.lumix.node.impl;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.spline.SplineCurve;

import org.joml.Vector3f;

public class Spline extends Node3D
{
    @Export
    private SplineCurve splineCurve;

    @Override
    public void getLocalBounds(Vector3f outMin, Vector3f outMax)
    {
        // With no curve or no points, the bounds fall back to Node3D's unit cube.
        if(this.splineCurve == null || getPointCount() == 0)
        {
            super.getLocalBounds(outMin, outMax);
            return;
        }

        // Starting from opposite infinities lets the first point set both corners. For example,
        // points (0,0,0) and (2,1,0) give min (0,0,0) and max (2,1,0).
        outMin.set(Float.POSITIVE_INFINITY);
        outMax.set(Float.NEGATIVE_INFINITY);

        for(int i = 0; i < getPointCount(); i++)
        {
            Vector3f point = getPointLocal(i);

            outMin.min(point);
            outMax.max(point);
        }
    }

    public Vector3f evaluate(float t)
    {
        return this.splineCurve.evaluate(t, this.getWorldPosition(), this.getWorldRotation(), this.getWorldScale());
    }

    public float getLength(int resolution)
    {
        return this.splineCurve.getLength(resolution, this.getWorldPosition(), this.getWorldRotation(), this.getWorldScale());
    }

    public float findNearestT(Vector3f target)
    {
        return this.splineCurve.findNearestT(target, this.getWorldPosition(), this.getWorldRotation(), this.getWorldScale());
    }

    public Vector3f findNearestPoint(Vector3f target)
    {
        return this.splineCurve.findNearestPoint(target, this.getWorldPosition(), this.getWorldRotation(), this.getWorldScale());
    }

    public Vector3f getPoint(int index)
    {
        return this.splineCurve.getPoint(index, this.getWorldPosition(), this.getWorldRotation(), this.getWorldScale());
    }

    /**
     * Returns the stored point without the node transform; getLocalBounds uses this because
     * getBounds applies the model matrix afterwards.
     */
    public Vector3f getPointLocal(int index)
    {
        return this.splineCurve.getPoint(index);
    }

    /**
     * Passes the same world transform that getPoint uses, keeping the two methods in the same
     * coordinates.
     */
    public void setPoint(int index, Vector3f point)
    {
        this.splineCurve.setPoint(index, point, this.getWorldPosition(), this.getWorldRotation(), this.getWorldScale());
    }

    public int getPointCount()
    {
        return this.splineCurve.getPointCount();
    }
}
