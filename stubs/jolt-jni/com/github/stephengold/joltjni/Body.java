// Stand-in for jolt-jni (no native code): a simulated body; its "address" is its id.
package com.github.stephengold.joltjni;

import com.github.stephengold.joltjni.enumerate.EMotionType;
import com.github.stephengold.joltjni.readonly.ConstBody;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Moves a body with plain Euler steps, not Jolt's solver: a dynamic body adds gravity times
 * gravityFactor and force over mass, divides torque by mass rather than inertia, damps and zeroes
 * velocity on axes whose allowedDofs bit is clear, and a kinematic target is reached over
 * targetTime. The surface normal comes from the nearest world bounding-box face, not Jolt's shape.
 */
public class Body extends JoltPhysicsObject implements ConstBody {
    private static final Vector3f GRAVITY = new Vector3f(0, -9.81f, 0);
    private static int nextId;

    private final int id;
    Shape shape;
    EMotionType motionType;
    int objectLayer, allowedDofs;
    boolean sensor, added;
    float mass, gravityFactor, linearDamping, angularDamping;
    final Vector3f position = new Vector3f(), linearVelocity = new Vector3f(), angularVelocity = new Vector3f();
    final Vector3f force = new Vector3f(), torque = new Vector3f();
    final Quaternionf rotation = new Quaternionf();
    Vector3f targetPosition;
    Quaternionf targetRotation;
    float targetTime;

    public Body(long bodyVa) {
        this.id = (int) bodyVa;
    }

    Body(BodyCreationSettings settings) {
        this.id = nextId++;
        this.shape = settings.shape;
        this.motionType = settings.motionType;
        this.objectLayer = settings.objectLayer;
        this.sensor = settings.sensor;
        this.position.set(settings.position.toVector3f());
        this.rotation.set(settings.rotation.toQuaternionf());
        this.mass = settings.getMassProperties().mass;
        this.gravityFactor = settings.gravityFactor;
        this.linearDamping = settings.linearDamping;
        this.angularDamping = settings.angularDamping;
        this.allowedDofs = settings.allowedDofs;
    }

    public int getId() {
        return id;
    }

    boolean isDynamic() {
        return motionType == EMotionType.Dynamic;
    }

    float inverseMass(int axis) {
        return isDynamic() && (allowedDofs >> axis & 1) != 0 ? 1f / mass : 0f;
    }

    void lock(Vector3f vector, int firstDof) {
        for (int axis = 0; axis < 3; axis++) {
            if ((allowedDofs >> (firstDof + axis) & 1) == 0) {
                vector.setComponent(axis, 0);
            }
        }
    }

    void step(float dt) {
        if (isDynamic()) {
            linearVelocity.fma(dt * gravityFactor, GRAVITY).fma(dt / mass, force).mul(Math.max(0f, 1f - linearDamping * dt));
            angularVelocity.fma(dt / mass, torque).mul(Math.max(0f, 1f - angularDamping * dt));
            lock(linearVelocity, 0);
            lock(angularVelocity, 3);
            position.fma(dt, linearVelocity);
            rotation.premul(new Quaternionf().integrate(dt, angularVelocity.x, angularVelocity.y, angularVelocity.z)).normalize();
        } else if (targetPosition != null) {
            float fraction = Math.min(1f, dt / targetTime);
            linearVelocity.set(targetPosition).sub(position).div(targetTime);
            position.lerp(targetPosition, fraction);
            rotation.slerp(targetRotation, fraction);
            targetTime -= dt;
            if (fraction == 1f) {
                targetPosition = null;
                linearVelocity.zero();
            }
        }
        force.zero();
        torque.zero();
    }

    void getWorldBounds(Vector3f outMin, Vector3f outMax) {
        new Matrix4f().translationRotate(position.x, position.y, position.z, rotation)
                .transformAab(shape.min, shape.max, outMin, outMax);
    }

    @Override
    public Vec3 getWorldSpaceSurfaceNormal(int subShapeId, RVec3 point) {
        Vector3f min = new Vector3f(), max = new Vector3f(), at = point.toVector3f();
        getWorldBounds(min, max);
        Vector3f normal = new Vector3f(0, 1, 0);
        float nearest = Float.MAX_VALUE;
        for (int axis = 0; axis < 3; axis++) {
            for (int side = -1; side <= 1; side += 2) {
                float distance = Math.abs(at.get(axis) - (side < 0 ? min : max).get(axis));
                if (distance < nearest) {
                    nearest = distance;
                    normal.zero().setComponent(axis, side);
                }
            }
        }
        return new Vec3(normal);
    }
}
