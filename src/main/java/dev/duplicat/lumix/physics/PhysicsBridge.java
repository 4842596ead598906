/*
 * Maps Jolt body ids to engine PhysicsBody objects so query hits and contact callbacks can be
 * turned back into engine bodies; get returns null for an unknown id, and register overwrites any
 * body already stored under that id.
 */
package dev.duplicat.lumix.physics;

import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;

import java.util.HashMap;
import java.util.Map;

public class PhysicsBridge {
	private final Map<Integer, PhysicsBody> bodyRegistry = new HashMap<>();

	public void register(int id, PhysicsBody body) {
		bodyRegistry.put(id, body);
	}

	public PhysicsBody get(int id) {
		return bodyRegistry.get(id);
	}

	public void unregister(int id) {
		bodyRegistry.remove(id);
	}

	public void clear() {
		bodyRegistry.clear();
	}
}
