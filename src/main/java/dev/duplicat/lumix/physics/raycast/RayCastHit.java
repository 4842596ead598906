/*
 * Holds one ray-cast result as four values fixed in the constructor: body, point, normal and
 * distance. The vectors are kept and returned as the same references, so changing a returned
 * vector changes this hit.
 */
package dev.duplicat.lumix.physics.raycast;

import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;

import org.joml.Vector3f;

public class RayCastHit {
    private final PhysicsBody body;
    private final float distance;
    private final Vector3f point, normal;

    /**
     * The arguments come in point, normal, distance order, which differs from the field order.
     */
    public RayCastHit(PhysicsBody body, Vector3f point, Vector3f normal, float distance) {
        this.body = body;
        this.point = point;
        this.normal = normal;
        this.distance = distance;
    }

    public PhysicsBody getBody() {
        return body;
    }

    public Vector3f getPoint() {
        return point;
    }

    public Vector3f getNormal() {
        return normal;
    }

    public float getDistance() {
        return distance;
    }
}
