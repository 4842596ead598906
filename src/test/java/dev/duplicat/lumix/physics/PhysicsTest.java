/*
 * Runs the physics layer end to end. Each test builds bodies with collision shapes, saves them as
 * a scene with TestGame, and steps Core frames while a per-frame callback reads or changes the
 * running world. Crate and Floor write their contact callbacks into the static EVENTS and ADDED
 * lists, which clear() empties before each test because every test shares them. body, box and
 * floor assemble nodes by setting exported fields through TestGame.set. play owns the collision
 * matrix, the frame and time limits, and the check that no stack trace reached the log.
 */
package dev.duplicat.lumix.physics;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.Stage;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.constraint.Lock;
import dev.duplicat.lumix.layer.Layer;
import dev.duplicat.lumix.layer.LayerMask;
import dev.duplicat.lumix.log.LogEntry;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.NodeReference;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;
import dev.duplicat.lumix.node.impl.physics.body.impl.KinematicBody;
import dev.duplicat.lumix.node.impl.physics.body.impl.RigidBody;
import dev.duplicat.lumix.node.impl.physics.body.impl.StaticBody;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;
import dev.duplicat.lumix.node.impl.physics.shape.impl.*;
import dev.duplicat.lumix.project.GameProject;
import dev.duplicat.lumix.physics.contact.Contact;
import dev.duplicat.lumix.physics.raycast.RayCastHit;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import static org.junit.jupiter.api.Assertions.*;

/** Bodies of a saved scene are simulated and queried in Core.run (jolt-jni stand-in). */
class PhysicsTest {

    /**
     * Entries have the form "<self> <kind> <other>" and are built by record(), so each test
     * asserts on the order of contact callbacks across both bodies.
     */
    static final List<String> EVENTS = new ArrayList<>();
    /**
     * Only Crate adds go here, so a test can read the normal and the point of the first contact a
     * crate received.
     */
    static final List<Contact> ADDED = new ArrayList<>();

    @TempDir
    Path folder;

    /** A game script body that records its contacts (persist once). */
    public static class Crate extends RigidBody {
        @Override public void onContactAdd(Contact contact) { record(this, "add", contact); ADDED.add(contact); }
        @Override public void onContactPersist(Contact contact) { record(this, "persist", contact); }
        @Override public void onContactRemove(Contact contact) { record(this, "remove", contact); }
    }

    public static class Floor extends StaticBody {
        @Override public void onContactAdd(Contact contact) { record(this, "add", contact); }
        @Override public void onContactPersist(Contact contact) { record(this, "persist", contact); }
        @Override public void onContactRemove(Contact contact) { record(this, "remove", contact); }
    }

    /**
     * Adds and removes are recorded every time. A persist event is recorded only the first time
     * that exact string appears. For example, a crate resting for a hundred frames yields one
     * "Crate persist Floor" and not a hundred.
     */
    static void record(PhysicsBody self, String kind, Contact contact) {
        String event = self.getName() + " " + kind + " " + contact.getPhysicsBody().getName();
        if (!kind.equals("persist") || !EVENTS.contains(event)) {
            EVENTS.add(event);
        }
    }

    @BeforeEach
    void clear() {
        EVENTS.clear();
        ADDED.clear();
    }

    /**
     * Places the body in the XY plane at z 0 and adds the shape as a child. It then points the
     * collisionShape field at that child by id and sets the collision layer. The body is returned
     * with its own type, so callers can keep using subclass members.
     */
    static <T extends PhysicsBody> T body(T body, String name, float x, float y, int layer, CollisionShape shape) {
        body.setName(name);
        body.setPosition(new Vector3f(x, y, 0));
        body.addChildSilent(shape);
        TestGame.set(body, "collisionShape", new NodeReference<>(shape.getId(), CollisionShape.class));
        TestGame.set(body, "collisionLayer", new Layer(layer));
        return body;
    }

    static BoxCollisionShape box(float x, float y, float z) {
        BoxCollisionShape shape = new BoxCollisionShape();
        TestGame.set(shape, "size", new Vector3f(x, y, z));
        return shape;
    }

    static Floor floor() {
        // The 10×2×10 box is centred at y -1, so the floor's top face lies at y 0, the height the
        // tests measure resting crates against.
        return body(new Floor(), "Floor", 0, -1, 0, box(10, 2, 10));
    }

    /** Writes the scene (layer 1 collides with nothing), runs frames until the callback answers false (10 s at most);
     *  no node lifecycle call may have thrown. */
    static void play(Core core, Path folder, IntPredicate frame, Node... bodies) {
        Node root = new Node("Root");
        Arrays.stream(bodies).forEach(root::addChildSilent);
        // Every pair of layers 0 to 5 collides except any pair that involves layer 1, which
        // includes layer 1 with itself. A body on layer 1 therefore meets nothing.
        boolean[][] matrix = new boolean[6][6];
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                matrix[i][j] = i != 1 && j != 1;
            }
        }
        TestGame.writeGame(core, folder, root, settings -> TestGame.set(settings, "collisionMatrix", matrix));
        // The deadline allows 10 s of wall time. The loop stops at 100,000 frames, or as soon as
        // either the callback or the deadline says stop.
        long end = System.nanoTime() + 10_000_000_000L;
        TestGame.run(core, folder, 100_000, n -> frame.test(n) && System.nanoTime() < end);
        // A message that contains a newline followed by "at " holds a logged stack trace. The
        // filtered list must be empty.
        assertEquals(List.of(), core.getLogManager().getLogEntries().stream().map(LogEntry::getMessage).filter(m -> m.contains("\nat ")).toList());
    }

    static <T extends Node> T find(String name, Class<T> type) {
        return Stage.findNodeByName(name, type);
    }

    static float y(String name) {
        return find(name, Node3D.class).getWorldPosition().y;
    }

    @Test
    void rigidBodyFallsRestsOnFloorAndContactsReachBothBodies() {
        // Element 0 holds the crate's resting height. Element 1 holds its height one frame after
        // it is lifted.
        float[] rest = {0, 0};
        Core core = new Core(Core.RunMode.GAME);
        play(core, folder, n -> {
            // This is the second phase. On the frame after the lift, the node's height is read and
            // the run ends.
            if (rest[0] != 0) {
                rest[1] = y("Crate");
                return false;
            }
            // A unit cube resting on the floor top at y 0 has its centre at 0.5. The 0.5001 bound
            // allows for settling jitter. Teleporting the crate to y 5 breaks the contact, which
            // produces the two remove events.
            if (EVENTS.contains("Crate persist Floor") && y("Crate") < 0.5001f) {
                rest[0] = y("Crate");
                find("Crate", Crate.class).setBodyPosition(new Vector3f(0, 5, 0));
            }
            return true;
        }, floor(), body(new Crate(), "Crate", 0, 1.5f, 0, box(1, 1, 1)));

        assertEquals(0.5f, rest[0], 1e-4f);
        assertTrue(rest[1] > 4.9f, "node follows the lifted body: " + rest[1]);
        // Within each kind the floor's callback comes before the crate's, and persist appears once
        // per body because of record().
        assertEquals(List.of("Floor add Crate", "Crate add Floor", "Floor persist Crate", "Crate persist Floor",
                "Floor remove Crate", "Crate remove Floor"), EVENTS);
        // The first contact the crate sees has an upward normal and a point near the floor top at
        // y 0.
        assertEquals(new Vector3f(0, 1, 0), ADDED.getFirst().getNormal());
        assertEquals(0, ADDED.getFirst().getPoint().y, 0.15f);
        assertTrue(core.getLogManager().getLogEntries().stream().anyMatch(e -> e.getLevel() == LogType.WARNING
                && e.getMessage().startsWith("Unable to load jolt-jni native library")), "no native: a warning, the game runs");
    }

    @Test
    void queriesGiveBodyPointNormalDistanceFilteredByLayerMask() {
        // Holds the query results in call order. They are compared as one list at the end.
        List<Object> seen = new ArrayList<>();
        RayCastHit[] hit = {null};
        play(new Core(Core.RunMode.GAME), folder, n -> {
            PhysicsManager physics = Core.instance.getPhysicsManager();
            Vector3f down = new Vector3f(0, -1, 0);
            // On frame 0 every query runs with Ball present, and then Ball is removed. On the next
            // frame two queries run again and the run stops.
            if (n == 0) {
                // A ray from (0,5,0) straight down meets the floor top at the origin, 5 units
                // away.
                hit[0] = physics.rayCast(new Vector3f(0, 5, 0), down);
                // With a mask built from 2, the floor on layer 0 is filtered out and nothing else
                // lies under x 0, so the result is null.
                seen.add(physics.rayCast(new Vector3f(0, 5, 0), down, 10, new LayerMask(2)) == null);
                // Ball sits at x 3, y 1, above the floor, so it is the nearest hit under x 3.
                seen.add(physics.rayCast(new Vector3f(3, 5, 0), down).getBody().getName());
                // With a range of 10 the ray reaches both Ball and the floor at distance 5, which
                // gives 2 hits. With a range of 4 only Ball is within reach.
                seen.add(physics.rayCastAll(new Vector3f(3, 5, 0), down, 10, new LayerMask()).size());
                seen.add(physics.rayCastAll(new Vector3f(3, 5, 0), down, 4, new LayerMask()).size());
                // The probe at (2,0.5) is 0.5 above the floor top and about 1.12 from Ball's
                // centre, so a radius of 1.2 overlaps both. The mask built from 0 keeps only the
                // floor. A probe of radius 1 at height 3 touches neither body.
                seen.add(names(physics.sphereCollideAll(new Vector3f(2, 0.5f, 0), 1.2f)));
                seen.add(names(physics.sphereCollideAll(new Vector3f(2, 0.5f, 0), 1.2f, new LayerMask(0))));
                seen.add(names(physics.sphereCollideAll(new Vector3f(0, 3, 0), 1)));
                // After removal, the frame 1 queries report only the floor, so a removed node's
                // body leaves the world.
                Stage.getRoot().removeChild(find("Ball", StaticBody.class));
                return true;
            }
            seen.add(physics.rayCast(new Vector3f(3, 5, 0), down).getBody().getName());
            seen.add(names(physics.sphereCollideAll(new Vector3f(2, 0.5f, 0), 1.2f)));
            return false;
        }, floor(), body(new StaticBody(), "Ball", 3, 1, 2, new SphereCollisionShape()));

        assertEquals("Floor", hit[0].getBody().getName());
        assertEquals(0, hit[0].getPoint().distance(0, 0, 0), 1e-4f);
        assertEquals(new Vector3f(0, 1, 0), hit[0].getNormal());
        assertEquals(5, hit[0].getDistance(), 1e-4f);
        assertEquals(List.of(true, "Ball", 2, 1,
                List.of("Floor", "Ball"), List.of("Floor"), List.of(), "Floor", List.of("Floor")), seen);
    }

    static List<String> names(List<PhysicsBody> bodies) {
        return bodies.stream().map(Node::getName).toList();
    }

    @Test
    void matrixLetsLayersPassThroughSensorsOnlyReportAndDestroyedBodiesLeave() {
        // Gate is a sensor cube that fills the space where the crate comes to rest. The crate
        // falls through it to the floor while both still get add callbacks.
        Floor gate = body(new Floor(), "Gate", 0, 0.5f, 0, box(1, 1, 1));
        TestGame.set(gate, "sensor", true);
        int[] destroyedAt = {-1};
        float[] rest = {0};
        play(new Core(Core.RunMode.GAME), folder, n -> {
            // This condition waits until the crate rests on the floor and Ghost, on layer 1, has
            // fallen through the floor to below y -3. It then destroys the crate once and notes
            // the frame.
            if (destroyedAt[0] < 0 && EVENTS.contains("Crate persist Floor") && y("Crate") < 0.5001f && y("Ghost") < -3) {
                rest[0] = y("Crate");
                Stage.getRoot().removeChild(find("Crate", Crate.class));
                destroyedAt[0] = n;
            }
            // Frames keep running for three more frames after the removal, so the run passes
            // through at least one frame without the crate.
            return destroyedAt[0] < 0 || n < destroyedAt[0] + 3;
        }, floor(), gate, body(new Crate(), "Crate", 0, 1.5f, 0, box(1, 1, 1)), body(new Crate(), "Ghost", 3, 1.5f, 1, box(1, 1, 1)));

        assertEquals(0.5f, rest[0], 1e-4f);
        assertTrue(EVENTS.containsAll(List.of("Gate add Crate", "Crate add Gate", "Floor add Crate", "Crate add Floor")));
        // Layer 1 collides with nothing, so Ghost gets no contacts at all, not even with the
        // sensor.
        assertTrue(EVENTS.stream().noneMatch(e -> e.contains("Ghost")), EVENTS.toString());
    }

    @Test
    void kinematicBodyMovesToItsTargetCarryingARigidBodyAndLocksHold() {
        // Hover has mass 2 and its Y translation is locked. The impulse (2,5,0) gives velocity
        // (2,5,0)/2 = (1,2.5,0), and the lock removes Y, which leaves the (1,0,0) asserted below.
        // Its y stays exactly at the start value of 3.
        Crate hover = body(new Crate(), "Hover", 5, 3, 0, box(1, 1, 1));
        TestGame.set(hover, "mass", 2f);
        TestGame.set(hover, "translationLock", new Lock(false, true, false));
        List<Vector3f> seen = new ArrayList<>();
        float[] last = new float[4];
        play(new Core(Core.RunMode.GAME), folder, n -> {
            Crate flier = find("Hover", Crate.class);
            if (n == 0) {
                // Lift, a unit cube at y 0, is sent to y 2 over 0.5 s. Rider starts on top of it
                // at y 1 and should end at 3.
                find("Lift", KinematicBody.class).moveKinematic(new Vector3f(0, 2, 0), new Quaternionf(), 0.5f);
                flier.addImpulse(new Vector3f(2, 5, 0));
                seen.add(flier.getLinearVelocity());
            }
            last[0] = y("Lift");
            last[1] = y("Rider");
            last[2] = y("Hover");
            last[3] = flier.getWorldPosition().x;
            // Frames keep running while Lift is not yet at 2, Rider is not yet at 3, or Rider is
            // still moving.
            return Math.abs(last[0] - 2) > 1e-4f || Math.abs(last[1] - 3) > 1e-3f || find("Rider", Crate.class).getLinearVelocity().length() > 1e-3f;
        }, body(new KinematicBody(), "Lift", 0, 0, 0, box(1, 1, 1)), body(new Crate(), "Rider", 0, 1, 0, box(1, 1, 1)), hover);

        assertEquals(2, last[0], 1e-4f);
        assertEquals(3, last[1], 1e-3f);
        assertEquals(new Vector3f(1, 0, 0), seen.getFirst());
        assertEquals(3f, last[2]);
        assertTrue(last[3] > 5.1f, "x " + last[3]);
    }

    @Test
    void everyShapeKindMakesABodyOfItsSize() {
        Core core = new Core(Core.RunMode.GAME);
        core.getProjectManager().openProject(new GameProject(folder));
        // Four vertices form a pyramid with its apex at (0,1,0), and the twelve indices make its
        // four triangles. The empty arrays fill the mesh's other attribute slots.
        MeshAsset pyramid = new MeshAsset(folder.resolve("pyramid"), new float[] {-1, 0, -1, 1, 0, -1, 0, 0, 1, 0, 1, 0},
                new float[0], new float[0], new int[] {0, 1, 2, 0, 1, 3, 1, 2, 3, 2, 0, 3}, new float[0], new float[0], new Vector3f(), new Vector3f());
        core.getAssetManager().create(pyramid);
        AssetReference<MeshAsset> mesh = new AssetReference<>(pyramid.getId(), MeshAsset.class);
        SphereCollisionShape sphere = new SphereCollisionShape();
        // Each shape below is sized or offset so that its top under the ray sits at y 1. For
        // example, the box is 2 tall and the cylinder has height 2, both centred at y 0.
        sphere.setScale(new Vector3f(2, 2, 2));
        CapsuleCollisionShape capsule = new CapsuleCollisionShape();
        CylinderCollisionShape cylinder = new CylinderCollisionShape();
        TestGame.set(cylinder, "height", 2f);
        ConvexMeshCollisionShape convex = new ConvexMeshCollisionShape();
        TestGame.set(convex, "meshAsset", mesh);
        ConcaveMeshCollisionShape concave = new ConcaveMeshCollisionShape();
        TestGame.set(concave, "meshAsset", mesh);
        // The concave shape is raised 0.2 inside a body lowered by 0.2 (Body5), so the offsets
        // cancel and the pyramid's apex stays at y 1.
        concave.setPosition(new Vector3f(0, 0.2f, 0));
        BoxCollisionShape part = box(1, 1, 1);
        // Half a unit up, the unit box inside the compound reaches from y 0 to y 1.
        part.setPosition(new Vector3f(0, 0.5f, 0));
        CompoundCollisionShape compound = new CompoundCollisionShape();
        compound.addChildSilent(part);
        TestGame.set(compound, "shapes", List.of(new NodeReference<>(part.getId(), CollisionShape.class)));
        List<CollisionShape> shapes = List.of(box(1, 2, 1), sphere, capsule, cylinder, convex, concave, compound);
        List<Node> bodies = new ArrayList<>();
        for (int i = 0; i < shapes.size(); i++) {
            // Bodies are spaced 3 apart along x, so each downward ray at x = 3i + 0.1 meets only
            // body i.
            bodies.add(body(new StaticBody(), "Body" + i, 3 * i, i == 5 ? -0.2f : 0, 0, shapes.get(i)));
        }
        List<String> hits = new ArrayList<>();
        play(core, folder, n -> {
            for (int i = 0; i < shapes.size(); i++) {
                RayCastHit hit = Core.instance.getPhysicsManager().rayCast(new Vector3f(3 * i + 0.1f, 5, 0), new Vector3f(0, -1, 0));
                // Rounding to three decimals turns each hit height into a stable string such as
                // "Body0 1.0".
                hits.add(hit.getBody().getName() + " " + Math.round(hit.getPoint().y * 1000) / 1000f);
            }
            return false;
        }, bodies.toArray(Node[]::new));

        assertEquals(List.of("Body0 1.0", "Body1 1.0", "Body2 1.0", "Body3 1.0", "Body4 1.0", "Body5 1.0", "Body6 1.0"), hits);
    }
}
