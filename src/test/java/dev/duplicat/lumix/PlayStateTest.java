/*
 * Builds a scene with a Clock node and a rigid body whose box shape is its collision shape and
 * whose damping is zero. It runs 12 frames, recording each frame's execute delta, update delta and
 * vertical velocity. The time scale is set to 0.5 after frame 3 and the game is paused after frame
 * 7; each frame is then checked against these three phases.
 */
package dev.duplicat.lumix;

import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.NodeReference;
import dev.duplicat.lumix.node.impl.physics.body.impl.RigidBody;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;
import dev.duplicat.lumix.node.impl.physics.shape.impl.BoxCollisionShape;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Pause and time scale decide whether and how fast physics and node updates run; execute always runs. */
public class PlayStateTest {

    @TempDir
    Path folder;

    /**
     * Stores the last delta each hook received; because the test resets both fields to -1 after
     * every frame, -1 means that hook did not run.
     */
    public static class Clock extends Node {
        float executed = -1;
        float updated = -1;

        @Override
        public void onExecute(float delta) {
            executed = delta;
        }

        @Override
        public void onUpdate(float delta) {
            updated = delta;
        }
    }

    @Test
    void pauseStopsPhysicsAndUpdatesWhileTimeScaleScalesTheirDelta() {
        Core core = new Core(Core.RunMode.GAME);
        Node root = new Node("Root");
        root.addChildSilent(new Clock());
        RigidBody body = new RigidBody();
        BoxCollisionShape box = new BoxCollisionShape();
        body.addChildSilent(box);
        // The collision shape is set by id to the box child, and a damping of 0 leaves gravity as
        // the only change to the velocity.
        TestGame.set(body, "collisionShape", new NodeReference<>(box.getId(), CollisionShape.class));
        TestGame.set(body, "linearDamping", 0f);
        root.addChildSilent(body);
        TestGame.writeGame(core, folder, root, settings -> {});
        List<float[]> frames = new ArrayList<>();

        // Changes made in frame 3 apply from frame 4, and the pause made in frame 7 applies from
        // frame 8.
        TestGame.run(core, folder, 12, frame -> {
            Clock clock = Stage.findNodeByType(Clock.class);
            frames.add(new float[] {clock.executed, clock.updated, Stage.findNodeByType(RigidBody.class).getLinearVelocity().y});
            clock.executed = clock.updated = -1;
            if (frame == 3) {
                core.setTimeScale(0.5f);
            } else if (frame == 7) {
                core.setPaused(true);
            }
            return true;
        });

        for (int frame = 0; frame < 12; frame++) {
            float[] f = frames.get(frame);
            assertTrue(f[0] >= 0, "execute runs in frame " + frame);
            // Expects the update delta to equal the execute delta in frames 0-3, half of it in
            // frames 4-7 and -1 in frames 8-11. For example, 0.016 becomes 0.008 in frame 5.
            assertEquals(frame < 4 ? f[0] : frame < 8 ? f[0] * 0.5f : -1, f[1], "update delta in frame " + frame);
            if (frame > 0) {
                // The velocity should change by -9.81 times the update delta, so 0.008 gives about
                // -0.0785; a paused frame gives 0. Frame 0 is skipped because it has no previous
                // frame, and the tolerance is 1e-4 plus 2% of the step.
                float step = frame < 8 ? -9.81f * f[1] : 0;
                assertEquals(step, f[2] - frames.get(frame - 1)[2], 1e-4f + Math.abs(step) * 0.02f, "velocity change in frame " + frame);
            }
        }
    }
}
