/*
 * Checks Spline evaluation, length and nearest-point search against values worked out by hand. The
 * helper builds a Spline named "Path" around a SplineCurve of a given type and points, set through
 * TestGame.set. The first test places it in a loaded scene under a parent so world transforms
 * apply; the others use it on its own with no parent.
 */
package dev.duplicat.lumix.spline;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.asset.impl.SceneAsset;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.node.impl.Spline;
import dev.duplicat.lumix.project.GameProject;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** A Spline node of a scene evaluates its curve (linear or Catmull-Rom) in the node's space. */
class SplineTest {

    @TempDir
    Path folder;

    /**
     * Points are given in the node's local space, while evaluate returns world positions, as the
     * first test's numbers show.
     */
    private static Spline spline(SplineType type, Vector3f... points) {
        SplineCurve curve = new SplineCurve();
        TestGame.set(curve, "type", type);
        TestGame.set(curve, "points", new ArrayList<>(List.of(points)));
        Spline spline = new Spline();
        spline.setName("Path");
        TestGame.set(spline, "splineCurve", curve);
        return spline;
    }

    private static void assertNear(Vector3f expected, Vector3f actual) {
        // A component-wise tolerance of 1e-4 absorbs float error from rotation and scale.
        assertTrue(expected.equals(actual, 1e-4f), () -> "expected " + expected + " but was " + actual);
    }

    @Test
    void sceneSplineFollowsItsPointsUnderItsTransform() {
        Core core = new Core(Core.RunMode.GAME);
        core.getProjectManager().openProject(new GameProject(folder));
        Spline path = spline(SplineType.LINEAR, new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(1, 1, 0));
        // Local (1,0,0) rotated 90° about y is (0,0,-1), doubled is (0,0,-2) and moved becomes
        // (10,0,-2); local (1,1,0) ends at (10,2,-2).
        path.setPosition(new Vector3f(10, 0, 0));
        path.setRotation(new Quaternionf().rotateY((float) Math.PI / 2));
        path.setScale(new Vector3f(2));
        Node root = new Node("Root");
        Node3D rig = new Node3D("Rig");
        root.addChild(rig);
        rig.addChild(path);
        SceneAsset scene = new SceneAsset(folder.resolve("level"), root);
        core.getAssetManager().create(scene);
        core.getAssetManager().loadAssets();
        core.getStageManager().load(scene.getId());

        Spline spline = core.getStageManager().get().findNodeByName("Path", Spline.class);
        assertNear(new Vector3f(10, 0, 0), spline.evaluate(0));
        // With three points, t = 0.5 is the middle point and t = 0.25 is the middle of the first
        // segment, local (0.5,0,0).
        assertNear(new Vector3f(10, 0, -1), spline.evaluate(0.25f));
        assertNear(new Vector3f(10, 0, -2), spline.evaluate(0.5f));
        assertNear(new Vector3f(10, 2, -2), spline.evaluate(1));
        // Two world segments, each of length 2.
        assertEquals(4, spline.getLength(10), 1e-4);
        Vector3f target = new Vector3f(9, 0, -3);
        // (9,0,-3) is nearest to the corner (10,0,-2), at distance √2 from both segments, so t is
        // 0.5.
        assertEquals(0.5f, spline.findNearestT(target), 1e-4);
        assertNear(new Vector3f(10, 0, -2), spline.findNearestPoint(target));

        // setPoint takes a world position: (10,4,-2) minus (10,0,0), halved and rotated back,
        // gives local (1,2,0).
        spline.setPoint(2, new Vector3f(10, 4, -2));
        assertNear(new Vector3f(1, 2, 0), spline.getPointLocal(2));
        assertNear(new Vector3f(10, 4, -2), spline.getPoint(2));
        assertNear(new Vector3f(10, 4, -2), spline.evaluate(1));

        core.getStageManager().get().findNodeByName("Rig", Node3D.class).setPosition(new Vector3f(0, 0, 5));
        // Moving the parent Rig by 5 on z moves every world point with it.
        assertNear(new Vector3f(10, 4, 3), spline.evaluate(1));
        assertNear(new Vector3f(10, 4, 3), spline.getPoint(2));
        // A target one unit above the last point maps to t = 1.
        assertEquals(1, spline.findNearestT(new Vector3f(10, 5, 3)), 1e-4);
    }

    @Test
    void catmullRomPassesThroughItsPointsAndCurvesBetween() {
        Spline spline = spline(SplineType.CATMULL_ROM, new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(2, 1, 0), new Vector3f(3, 1, 0));

        // With four points, the knots sit at t = 0, 1/3, 2/3 and 1.
        assertNear(new Vector3f(0, 0, 0), spline.evaluate(0));
        assertNear(new Vector3f(1, 0, 0), spline.evaluate(1f / 3));
        assertNear(new Vector3f(2, 1, 0), spline.evaluate(2f / 3));
        assertNear(new Vector3f(3, 1, 0), spline.evaluate(1));
        // Mid-segment: (-p0 + 9 p1 + 9 p2 - p3) / 16, the ends mirrored into p0 and p3.
        assertNear(new Vector3f(0.5f, -0.0625f, 0), spline.evaluate(1f / 6));
        // For the first segment, p0 = 2·(0,0,0) − (1,0,0) = (−1,0,0), giving x = (1+0+9−2)/16 =
        // 0.5 and y = −1/16. The middle segment gives x = (0+9+18−3)/16 = 1.5 and y = 8/16. For
        // the last segment, p3 = (4,1,0), giving 40/16 = 2.5 and 17/16.
        assertNear(new Vector3f(1.5f, 0.5f, 0), spline.evaluate(0.5f));
        assertNear(new Vector3f(2.5f, 1.0625f, 0), spline.evaluate(5f / 6));
        // Values of t outside 0..1 clamp to the end points.
        assertNear(new Vector3f(0, 0, 0), spline.evaluate(-1));
        assertNear(new Vector3f(3, 1, 0), spline.evaluate(2));
    }

    @Test
    void nearestTReachesBothEnds() {
        Spline spline = spline(SplineType.LINEAR, new Vector3f(0, 0, 0), new Vector3f(10, 0, 0));

        // Targets beyond either end clamp to t = 0 or 1 rather than extending the line.
        assertEquals(0, spline.findNearestT(new Vector3f(-5, 1, 0)), 1e-4);
        assertEquals(1, spline.findNearestT(new Vector3f(15, 1, 0)), 1e-4);
        assertNear(new Vector3f(10, 0, 0), spline.findNearestPoint(new Vector3f(15, 1, 0)));
    }

    @Test
    void curvesOfFewerThanTwoPoints() {
        Spline single = spline(SplineType.CATMULL_ROM, new Vector3f(1, 0, 0));
        single.setPosition(new Vector3f(0, 5, 0));
        single.setScale(new Vector3f(3));

        // A lone point ignores t: (1,0,0) scaled by 3 and moved up 5 gives (3,5,0).
        assertNear(new Vector3f(3, 5, 0), single.evaluate(0.7f));
        assertEquals(0, single.getLength(10));
        // -1 is returned when there is no segment to search.
        assertEquals(-1, single.findNearestT(new Vector3f()));
        // A curve with no points evaluates to the zero vector.
        assertNear(new Vector3f(), spline(SplineType.LINEAR).evaluate(0.5f));
    }
}
