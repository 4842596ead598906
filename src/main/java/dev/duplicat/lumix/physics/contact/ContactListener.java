/*
 * Turns Jolt contact callbacks into Contact events on both engine bodies, looking up each native
 * body id in the shared PhysicsBridge. Added and persisted contacts carry the penetration depth,
 * the first contact point on body 1 and the world normal; removed contacts carry only the other
 * body, since the removal callback gives just the id pair.
 */
package dev.duplicat.lumix.physics.contact;

import com.github.stephengold.joltjni.Body;
import com.github.stephengold.joltjni.ContactManifold;
import com.github.stephengold.joltjni.CustomContactListener;
import com.github.stephengold.joltjni.RVec3;
import com.github.stephengold.joltjni.SubShapeIdPair;
import com.github.stephengold.joltjni.Vec3;

import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;
import dev.duplicat.lumix.physics.PhysicsBridge;

import org.joml.Vector3f;

public class ContactListener extends CustomContactListener {
	private PhysicsBridge physicsBridge;

	public ContactListener(PhysicsBridge physicsBridge) {
		this.physicsBridge = physicsBridge;
	}

	@Override
	public void onContactAdded(long body1Address, long body2Address, long manifoldAddress, long settingsAddress) {
		// Wraps the native addresses passed by Jolt; both bodies must be registered in the bridge,
		// or the onContactAdd calls below throw NullPointerException.
		Body body1 = new Body(body1Address);
		Body body2 = new Body(body2Address);
		ContactManifold contactManifold = new ContactManifold(manifoldAddress);

		PhysicsBody physicsBody1 = physicsBridge.get(body1.getId());
		PhysicsBody physicsBody2 = physicsBridge.get(body2.getId());

		float penetrationDepth = contactManifold.getPenetrationDepth();
		// Only point index 0 on body 1's surface is used, and both bodies get that same point and
		// the same unflipped normal.
		RVec3 contactPoint = contactManifold.getWorldSpaceContactPointOn1(0);
		Vec3 worldNormal = contactManifold.getWorldSpaceNormal();

		// Each body receives its own Vector3f instances, so changes one body makes to its Contact
		// do not reach the other.
		physicsBody1.onContactAdd(new Contact(
			physicsBody2,
			penetrationDepth,
			new Vector3f((float) contactPoint.getX(), (float) contactPoint.getY(), (float) contactPoint.getZ()),
			new Vector3f(worldNormal.getX(), worldNormal.getY(), worldNormal.getZ())
		));

		physicsBody2.onContactAdd(new Contact(
			physicsBody1,
			penetrationDepth,
			new Vector3f((float) contactPoint.getX(), (float) contactPoint.getY(), (float) contactPoint.getZ()),
			new Vector3f(worldNormal.getX(), worldNormal.getY(), worldNormal.getZ())
		));
	}

	@Override
	public void onContactPersisted(long body1Address, long body2Address, long manifoldAddress, long settingsAddress) {
		// Same mapping as onContactAdded, raised for each step the pair stays in contact.
		Body body1 = new Body(body1Address);
		Body body2 = new Body(body2Address);
		ContactManifold contactManifold = new ContactManifold(manifoldAddress);

		PhysicsBody physicsBody1 = physicsBridge.get(body1.getId());
		PhysicsBody physicsBody2 = physicsBridge.get(body2.getId());

		float penetrationDepth = contactManifold.getPenetrationDepth();
		RVec3 contactPoint = contactManifold.getWorldSpaceContactPointOn1(0);
		Vec3 worldNormal = contactManifold.getWorldSpaceNormal();

		physicsBody1.onContactPersist(new Contact(
			physicsBody2,
			penetrationDepth,
			new Vector3f((float) contactPoint.getX(), (float) contactPoint.getY(), (float) contactPoint.getZ()),
			new Vector3f(worldNormal.getX(), worldNormal.getY(), worldNormal.getZ())
		));

		physicsBody2.onContactPersist(new Contact(
			physicsBody1,
			penetrationDepth,
			new Vector3f((float) contactPoint.getX(), (float) contactPoint.getY(), (float) contactPoint.getZ()),
			new Vector3f(worldNormal.getX(), worldNormal.getY(), worldNormal.getZ())
		));
	}

	@Override
	public void onContactRemoved(long pairAddress) {
		SubShapeIdPair shapePair = new SubShapeIdPair(pairAddress);

		PhysicsBody physicsBody1 = physicsBridge.get(shapePair.getBody1Id());
		PhysicsBody physicsBody2 = physicsBridge.get(shapePair.getBody2Id());
		// Either body may already be gone from the bridge when contact ends, so the event is
		// dropped for both rather than sent to one.
		if (physicsBody1 == null || physicsBody2 == null) {
			return;
		}

		// Without a manifold here, the Contact has zero penetration depth and zero point and
		// normal vectors.
		physicsBody1.onContactRemove(new Contact(physicsBody2));
		physicsBody2.onContactRemove(new Contact(physicsBody1));
	}
}
