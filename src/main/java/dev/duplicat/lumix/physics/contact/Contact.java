package dev.duplicat.lumix.physics.contact;

import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.joml.Vector3f;

/**
 * A physics body's contact/collision
 */
@AllArgsConstructor
public class Contact {
	/**
	 * The other physics body that is colliding with the physics body that
	 * has this contact
	 */
	@Getter
	private final PhysicsBody physicsBody;
	/**
	 * The penetration depth of this contact
	 */
	@Getter
	private final float penetrationDepth;
	/**
	 * The contact's world point
	 */
	@Getter
	private final Vector3f point;
	/**
	 * The contact's world normal
	 */
	@Getter
	private final Vector3f normal;

	/**
	 * Only the other body is known here: depth is 0, and point and normal are new zero vectors.
	 */
	public Contact(PhysicsBody physicsBody) {
		this.physicsBody = physicsBody;
		this.penetrationDepth = 0;
		this.point = new Vector3f();
		this.normal = new Vector3f();
	}
}
