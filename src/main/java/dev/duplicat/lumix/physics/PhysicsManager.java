/*
 * Owns the Jolt physics world and answers world queries for the engine. init builds the contact
 * listener, temp allocator and worker pool; setup then builds the layer filters from the project's
 * collision matrix and creates the PhysicsSystem, so setup must follow init and come before update
 * or any query. Ray casts and sphere overlaps go through the narrow-phase query with layer-mask
 * collectors, and their hits are mapped back to PhysicsBody objects through the PhysicsBridge,
 * which the contact listener also reads.
 */
package dev.duplicat.lumix.physics;

import com.github.stephengold.joltjni.BodyLockRead;
import com.github.stephengold.joltjni.BroadPhaseLayerInterfaceTable;
import com.github.stephengold.joltjni.CollideShapeResult;
import com.github.stephengold.joltjni.CollideShapeSettings;
import com.github.stephengold.joltjni.JobSystem;
import com.github.stephengold.joltjni.JobSystemThreadPool;
import com.github.stephengold.joltjni.ObjectLayerPairFilterTable;
import com.github.stephengold.joltjni.ObjectVsBroadPhaseLayerFilterTable;
import com.github.stephengold.joltjni.PhysicsSystem;
import com.github.stephengold.joltjni.RMat44;
import com.github.stephengold.joltjni.RRayCast;
import com.github.stephengold.joltjni.RVec3;
import com.github.stephengold.joltjni.RayCastResult;
import com.github.stephengold.joltjni.RayCastSettings;
import com.github.stephengold.joltjni.SphereShape;
import com.github.stephengold.joltjni.TempAllocator;
import com.github.stephengold.joltjni.TempAllocatorMalloc;
import com.github.stephengold.joltjni.Vec3;
import com.github.stephengold.joltjni.readonly.ConstBody;
import com.github.stephengold.joltjni.readonly.ConstBodyLockInterfaceLocking;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.layer.LayerMask;
import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;
import dev.duplicat.lumix.physics.contact.ContactListener;
import dev.duplicat.lumix.physics.overlap.LayerCollideShapeCollector;
import dev.duplicat.lumix.physics.raycast.LayerCastRayCollector;
import dev.duplicat.lumix.physics.raycast.RayCastHit;
import dev.duplicat.lumix.project.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joml.Vector3f;

public class PhysicsManager {
	/**
	 * Object layers and broad-phase layers both use this count; any collision matrix given to
	 * setup must have at least this many rows and columns.
	 */
	private final int numLayers = 6;
	private final int maxBodies = 5000;
	/**
	 * Zero lets Jolt choose its default number of body mutexes.
	 */
	private final int numBodyMutexes = 0;
	private final int maxBodyPairs = 65536;
	private final int maxContacts = 20480;
	private final int numCollisionSteps = 1;
	/**
	 * Shared with the contact listener created in init, so a body registered here is found by both
	 * queries and contact callbacks.
	 */
	private final PhysicsBridge physicsBridge = new PhysicsBridge();

	private ContactListener contactListener;
	private TempAllocator tempAllocator;
	private JobSystem jobSystem;
	private ObjectLayerPairFilterTable ovoFilter;
	private BroadPhaseLayerInterfaceTable layerMap;
	private ObjectVsBroadPhaseLayerFilterTable ovbFilter;
	private PhysicsSystem physicsSystem;

	public void init() {
		contactListener = new ContactListener(physicsBridge);
		tempAllocator = new TempAllocatorMalloc();
		int numWorkerThreads = Runtime.getRuntime().availableProcessors();
		// Allows up to 2048 jobs and 8 barriers, with one worker thread per available processor.
		jobSystem = new JobSystemThreadPool(2048, 8, numWorkerThreads);
	}

	public void setup() {
		// Load collision matrix from current project
		Project project = Core.instance.getProjectManager().getCurrentProject();
		// Falls back to the all-true default matrix when there is no current project or it has no
		// settings.
		boolean[][] collisionMatrix = project != null && project.getProjectSettings() != null
			? project.getProjectSettings().getCollisionMatrix()
			: createDefaultCollisionMatrix();

		// The filters must exist before physicsSystem.init, which takes them as arguments.
		setupCollisionLayers(collisionMatrix);
		physicsSystem = new PhysicsSystem();
		physicsSystem.init(maxBodies, numBodyMutexes, maxBodyPairs, maxContacts, layerMap, ovbFilter, ovoFilter);
		physicsSystem.setContactListener(contactListener);
	}

	public void update(float delta) {
		// Advances the simulation by delta with one collision step; the contact listener's
		// callbacks fire during this call.
		physicsSystem.update(delta, numCollisionSteps, tempAllocator, jobSystem);
	}

	/**
	 * Creates a default collision matrix where all layers collide with all other layers.
	 */
	private boolean[][] createDefaultCollisionMatrix() {
		boolean[][] collisionMatrix = new boolean[numLayers][numLayers];
		for (boolean[] row : collisionMatrix) {
			Arrays.fill(row, true);
		}
		return collisionMatrix;
	}

	/**
	 * Sets up the object layer pair filter, the broad-phase layer mapping and the
	 * object-vs-broad-phase filter from our collision matrix.
	 *
	 * @param matrix the collision matrix that determines which layers can collide
	 */
	private void setupCollisionLayers(boolean[][] matrix) {
		// Object layer pair filter taken from the collision matrix
		this.ovoFilter = new ObjectLayerPairFilterTable(numLayers);
		// Every pair is set from the matrix, calling either enable or disable, so no entry is left
		// at the table's initial state.
		for (int i = 0; i < numLayers; ++i) {
			for (int j = 0; j < numLayers; ++j) {
				if (matrix[i][j]) {
					this.ovoFilter.enableCollision(i, j);
				} else {
					this.ovoFilter.disableCollision(i, j);
				}
			}
		}

		// Each object layer maps to its own broad-phase layer
		this.layerMap = new BroadPhaseLayerInterfaceTable(numLayers, numLayers);
		for (int i = 0; i < numLayers; ++i) {
			// The mapping is one-to-one, so broad-phase layer i holds only bodies of object layer
			// i.
			this.layerMap.mapObjectToBroadPhaseLayer(i, i);
		}

		this.ovbFilter = new ObjectVsBroadPhaseLayerFilterTable(layerMap, numLayers, ovoFilter, numLayers);
	}

	public RayCastHit rayCast(Vector3f origin, Vector3f direction, float maxDistance) {
		return rayCast(origin, direction, maxDistance, new LayerMask());
	}

	public RayCastHit rayCast(Vector3f origin, Vector3f direction) {
		return rayCast(origin, direction, new LayerMask());
	}

	public RayCastHit rayCast(Vector3f origin, Vector3f direction, LayerMask layerMask) {
		// Used as the range when no maximum distance is given.
		float infiniteDistance = 1e6f;
		return rayCast(origin, direction, infiniteDistance, layerMask);
	}

	public RayCastHit rayCast(Vector3f origin, Vector3f direction, float maxDistance, LayerMask layerMask) {
		List<RayCastHit> hits = rayCastAll(origin, direction, maxDistance, layerMask);
		// Keeps the hit with the smallest distance; on equal distances the earlier hit wins
		// because the comparison is strict, and an empty hit list returns null.
		float closestDistance = Float.MAX_VALUE;
		RayCastHit closestHit = null;

		for (RayCastHit hit : hits) {
			if (hit.getDistance() < closestDistance) {
				closestDistance = hit.getDistance();
				closestHit = hit;
			}
		}
		return closestHit;
	}

	public List<RayCastHit> rayCastAll(Vector3f origin, Vector3f direction, float maxDistance, LayerMask layerMask) {
		ConstBodyLockInterfaceLocking bodyLockInterface = physicsSystem.getBodyLockInterface();

		// The direction is normalized and scaled to maxDistance, so a hit at fraction f lies at
		// distance maxDistance * f; for example, maxDistance 10 and fraction 0.25 give 2.5 units.
		Vector3f offset = new Vector3f(direction).normalize().mul(maxDistance);
		RRayCast ray = new RRayCast(new RVec3(origin.x, origin.y, origin.z), new Vec3(offset.x, offset.y, offset.z));

		LayerCastRayCollector collector = new LayerCastRayCollector(layerMask);
		RayCastSettings settings = new RayCastSettings();
		physicsSystem.getNarrowPhaseQuery().castRay(ray, settings, collector);

		List<RayCastHit> rayCastHits = new ArrayList<>();
		for (RayCastResult result : collector.getHits()) {
			float fraction = result.getFraction();
			RVec3 joltHitPoint = ray.getPointOnRay(fraction);
			float distance = maxDistance * fraction;
			Vector3f hitPoint = new Vector3f(
				(float) joltHitPoint.getX(),
				(float) joltHitPoint.getY(),
				(float) joltHitPoint.getZ()
			);

			// Get the surface normal at the hit point
			BodyLockRead lock = new BodyLockRead(bodyLockInterface, result.getBodyId());
			Vec3 joltHitNormal = new Vec3(0, 1, 0);
			if (lock.succeeded()) {
				ConstBody body = lock.getBody();
				joltHitNormal = body.getWorldSpaceSurfaceNormal(result.getSubShapeId2(), joltHitPoint);
			}
			// Released in both branches, before the next hit takes another lock.
			lock.releaseLock();

			Vector3f hitNormal = new Vector3f(
				joltHitNormal.getX(),
				joltHitNormal.getY(),
				joltHitNormal.getZ()
			);

			// Null when the hit body was never registered in the bridge.
			PhysicsBody body = physicsBridge.get(result.getBodyId());
			rayCastHits.add(new RayCastHit(body, hitPoint, hitNormal, distance));
		}

		return rayCastHits;
	}

	public List<PhysicsBody> sphereCollideAll(Vector3f origin, float radius) {
		return sphereCollideAll(origin, radius, new LayerMask());
	}

	public List<PhysicsBody> sphereCollideAll(Vector3f origin, float radius, LayerMask layerMask) {
		// The sphere is placed by a pure translation with unit scale and zero base offset, so it
		// is tested at origin with the given radius.
		SphereShape sphereShape = new SphereShape(radius);
		CollideShapeSettings settings = new CollideShapeSettings();
		LayerCollideShapeCollector collector = new LayerCollideShapeCollector(layerMask);
		RVec3 position = new RVec3(origin.x, origin.y, origin.z);

		physicsSystem.getNarrowPhaseQuery().collideShape(
			sphereShape,
			new Vec3(1, 1, 1), // scale
			RMat44.sTranslation(position), // world transform
			settings,
			new RVec3(0, 0, 0), // base offset
			collector
		);

		List<PhysicsBody> physicsBodies = new ArrayList<>();

		for (CollideShapeResult result : collector.getHits()) {
			// Uses the second body id, the body hit by the sphere; an unregistered id adds null to
			// the list.
			PhysicsBody physicsBody = physicsBridge.get(result.getBodyId2());
			physicsBodies.add(physicsBody);
		}

		return physicsBodies;
	}

	public int getNumLayers() {
		return numLayers;
	}

	public PhysicsSystem getPhysicsSystem() {
		return physicsSystem;
	}

	public PhysicsBridge getPhysicsBridge() {
		return physicsBridge;
	}
}
