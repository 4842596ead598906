// Stand-in for jolt-jni (no native code): queries against each added body's world box.
package com.github.stephengold.joltjni;

import org.joml.Vector3f;

/**
 * Unlike Jolt, which tests real shape geometry, both queries here test only added bodies'
 * axis-aligned world boxes and ignore the settings; collideShape treats the query shape as a
 * sphere of its largest scaled extent.
 */
public class NarrowPhaseQuery {
    private final BodyInterface bodyInterface;

    NarrowPhaseQuery(BodyInterface bodyInterface) {
        this.bodyInterface = bodyInterface;
    }

    public void castRay(RRayCast ray, RayCastSettings settings, CustomCastRayCollector collector) {
        Vector3f origin = ray.origin.toVector3f(), direction = ray.direction.toVector3f();
        Vector3f min = new Vector3f(), max = new Vector3f();
        for (Body body : bodyInterface.addedBodies()) {
            body.getWorldBounds(min, max);
            float near = 0f, far = 1f;
            for (int axis = 0; axis < 3; axis++) {
                float from = origin.get(axis), along = direction.get(axis);
                if (along == 0f) {
                    if (from < min.get(axis) || from > max.get(axis)) {
                        far = -1f;
                    }
                    continue;
                }
                float t1 = (min.get(axis) - from) / along, t2 = (max.get(axis) - from) / along;
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (near <= far) {
                long resultVa = JoltPhysicsObject.put(new RayCastResult(body.getId(), near));
                collector.addHit(resultVa);
                JoltPhysicsObject.release(resultVa);
            }
        }
    }

    public void collideShape(Shape shape, Vec3 scale, RMat44 transform, CollideShapeSettings settings, RVec3 baseOffset, CustomCollideShapeCollector collector) {
        Vector3f center = transform.translation.toVector3f().add(baseOffset.toVector3f());
        Vector3f extent = new Vector3f(shape.max).mul(scale.toVector3f()).absolute();
        float radius = extent.get(extent.maxComponent());
        Vector3f min = new Vector3f(), max = new Vector3f();
        for (Body body : bodyInterface.addedBodies()) {
            body.getWorldBounds(min, max);
            if (new Vector3f(center).max(min).min(max).distanceSquared(center) <= radius * radius) {
                long resultVa = JoltPhysicsObject.put(new CollideShapeResult(body.getId()));
                collector.addHit(resultVa);
                JoltPhysicsObject.release(resultVa);
            }
        }
    }
}
