// Stand-in for jolt-jni (no native code): moves the bodies, keeps dynamic ones out of others by their world boxes, reports contacts.
package com.github.stephengold.joltjni;

import com.github.stephengold.joltjni.readonly.ConstBodyLockInterfaceLocking;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joml.Vector3f;

public class PhysicsSystem {
    private static final float SPECULATIVE_CONTACT_DISTANCE = 0.02f;

    private final BodyInterface bodyInterface = new BodyInterface();
    private final NarrowPhaseQuery narrowPhaseQuery = new NarrowPhaseQuery(bodyInterface);
    private ObjectLayerPairFilterTable pairFilter;
    private CustomContactListener contactListener;
    private Set<Long> contacts = new HashSet<>();

    /**
     * Unlike Jolt, which sizes its body, pair and contact buffers from these limits, this stub
     * keeps only the pair filter and ignores the limits, the layer map and the broad-phase filter.
     */
    public void init(int maxBodies, int numBodyMutexes, int maxBodyPairs, int maxContactConstraints, BroadPhaseLayerInterfaceTable layerMap, ObjectVsBroadPhaseLayerFilterTable broadPhaseFilter, ObjectLayerPairFilterTable pairFilter) {
        this.pairFilter = pairFilter;
    }

    public void setContactListener(CustomContactListener contactListener) {
        this.contactListener = contactListener;
    }

    public BodyInterface getBodyInterface() {
        return bodyInterface;
    }

    public ConstBodyLockInterfaceLocking getBodyLockInterface() {
        return bodyInterface;
    }

    public NarrowPhaseQuery getNarrowPhaseQuery() {
        return narrowPhaseQuery;
    }

    /**
     * Unlike Jolt, which splits deltaTime into collisionSteps sub-steps and can spread the work
     * over the job system, this stub ignores collisionSteps, tempAllocator and jobSystem and takes
     * one step; contacts come from overlapping world bounding boxes, not from the real shapes.
     */
    public void update(float deltaTime, int collisionSteps, TempAllocator tempAllocator, JobSystem jobSystem) {
        List<Body> bodies = bodyInterface.addedBodies();
        bodies.forEach(body -> body.step(deltaTime));

        Set<Long> touching = new HashSet<>();
        Vector3f min1 = new Vector3f(), max1 = new Vector3f(), min2 = new Vector3f(), max2 = new Vector3f();
        for (int i = 0; i < bodies.size(); i++) {
            for (int j = i + 1; j < bodies.size(); j++) {
                Body body1 = bodies.get(i), body2 = bodies.get(j);
                if (!body1.isDynamic() && !body2.isDynamic() || !pairFilter.shouldCollide(body1.objectLayer, body2.objectLayer)) {
                    continue;
                }
                body1.getWorldBounds(min1, max1);
                body2.getWorldBounds(min2, max2);
                Vector3f low = new Vector3f(min1).max(min2), high = new Vector3f(max1).min(max2);
                Vector3f overlap = new Vector3f(high).sub(low);
                int axis = overlap.x <= overlap.y && overlap.x <= overlap.z ? 0 : overlap.y <= overlap.z ? 1 : 2;
                float depth = overlap.get(axis);
                if (depth < -SPECULATIVE_CONTACT_DISTANCE) {
                    continue;
                }
                float sign = min2.get(axis) + max2.get(axis) >= min1.get(axis) + max1.get(axis) ? 1f : -1f;
                if (depth > 0f && !body1.sensor && !body2.sensor) {
                    separate(body1, body2, axis, sign, depth);
                }

                long key = (long) body1.getId() << 32 | body2.getId();
                long manifoldVa = JoltPhysicsObject.put(new ContactManifold(depth, new RVec3(body1.position), new Vec3(new Vector3f().setComponent(axis, sign)),
                        new Vec3(low.add(high).mul(0.5f).sub(body1.position))));
                if (contacts.contains(key)) {
                    contactListener.onContactPersisted(body1.getId(), body2.getId(), manifoldVa, 0L);
                } else {
                    contactListener.onContactAdded(body1.getId(), body2.getId(), manifoldVa, 0L);
                }
                JoltPhysicsObject.release(manifoldVa);
                touching.add(key);
            }
        }

        for (long key : contacts) {
            if (touching.contains(key) || !bodies.contains(bodyInterface.bodies.get((int) (key >>> 32))) || !bodies.contains(bodyInterface.bodies.get((int) key))) {
                continue;
            }
            long pairVa = JoltPhysicsObject.put(new SubShapeIdPair((int) (key >>> 32), (int) key));
            contactListener.onContactRemoved(pairVa);
            JoltPhysicsObject.release(pairVa);
        }
        contacts = touching;
    }

    private void separate(Body body1, Body body2, int axis, float sign, float depth) {
        float weight1 = body1.inverseMass(axis), weight2 = body2.inverseMass(axis), total = weight1 + weight2;
        if (total == 0f) {
            return;
        }
        body1.position.setComponent(axis, body1.position.get(axis) - sign * depth * weight1 / total);
        body2.position.setComponent(axis, body2.position.get(axis) + sign * depth * weight2 / total);
        float approach = sign * (body2.linearVelocity.get(axis) - body1.linearVelocity.get(axis));
        if (approach < 0f) {
            body1.linearVelocity.setComponent(axis, body1.linearVelocity.get(axis) + sign * approach * weight1 / total);
            body2.linearVelocity.setComponent(axis, body2.linearVelocity.get(axis) - sign * approach * weight2 / total);
        }
    }
}
