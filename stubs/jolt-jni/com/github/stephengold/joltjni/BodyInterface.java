// Stand-in for jolt-jni (no native code): the body table of a PhysicsSystem.
package com.github.stephengold.joltjni;

import com.github.stephengold.joltjni.enumerate.EActivation;
import com.github.stephengold.joltjni.readonly.ConstBodyLockInterfaceLocking;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bodies are kept in a map keyed by id; unlike Jolt, this stub ignores every activation argument,
 * and moveKinematic only stores the target pose and time without computing velocities.
 */
public class BodyInterface implements ConstBodyLockInterfaceLocking {
    final Map<Integer, Body> bodies = new LinkedHashMap<>();

    List<Body> addedBodies() {
        return bodies.values().stream().filter(body -> body.added).toList();
    }

    public Body createBody(BodyCreationSettings settings) {
        Body body = new Body(settings);
        bodies.put(body.getId(), body);
        return body;
    }

    /**
     * Unlike Jolt, which activates the body when given Activate, this stub only marks it added.
     */
    public void addBody(Body body, EActivation activation) {
        body.added = true;
    }

    public void removeBody(int bodyId) {
        bodies.get(bodyId).added = false;
    }

    public void destroyBody(int bodyId) {
        bodies.remove(bodyId);
    }

    public RVec3 getPosition(int bodyId) {
        return new RVec3(bodies.get(bodyId).position);
    }

    public Quat getRotation(int bodyId) {
        return new Quat(bodies.get(bodyId).rotation);
    }

    public void setPosition(int bodyId, RVec3 position, EActivation activation) {
        bodies.get(bodyId).position.set(position.toVector3f());
    }

    public void setPositionAndRotation(int bodyId, RVec3 position, Quat rotation, EActivation activation) {
        setPosition(bodyId, position, activation);
        bodies.get(bodyId).rotation.set(rotation.toQuaternionf());
    }

    public void moveKinematic(int bodyId, RVec3 position, Quat rotation, float deltaTime) {
        Body body = bodies.get(bodyId);
        body.targetPosition = position.toVector3f();
        body.targetRotation = rotation.toQuaternionf();
        body.targetTime = deltaTime;
    }

    public Vec3 getLinearVelocity(int bodyId) {
        return new Vec3(bodies.get(bodyId).linearVelocity);
    }

    public void setLinearVelocity(int bodyId, Vec3 velocity) {
        Body body = bodies.get(bodyId);
        body.lock(body.linearVelocity.set(velocity.toVector3f()), 0);
    }

    public Vec3 getAngularVelocity(int bodyId) {
        return new Vec3(bodies.get(bodyId).angularVelocity);
    }

    public void setAngularVelocity(int bodyId, Vec3 velocity) {
        Body body = bodies.get(bodyId);
        body.lock(body.angularVelocity.set(velocity.toVector3f()), 3);
    }

    public void addImpulse(int bodyId, Vec3 impulse) {
        Body body = bodies.get(bodyId);
        body.lock(body.linearVelocity.fma(1f / body.mass, impulse.toVector3f()), 0);
    }

    public void addForce(int bodyId, Vec3 force) {
        bodies.get(bodyId).force.add(force.toVector3f());
    }

    public void addTorque(int bodyId, Vec3 torque) {
        bodies.get(bodyId).torque.add(torque.toVector3f());
    }
}
