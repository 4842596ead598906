/*
 * Runs games through TestGame.run for a set number of frames, calling a callback with each frame's
 * number. The first test writes a scene with a camera, a surface and a Probe node as the game's
 * main scene. It then checks that the probe was updated and destroyed, that a CleanUpEvent was
 * posted, and that no errors other than the FMOD banks ones were logged. The input test fetches
 * the GLFW callbacks the engine installed and invokes them by hand. It then reads Input on later
 * frames to see how presses, releases, cursor moves and scrolls are reported.
 */
package dev.duplicat.lumix.window;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.Input;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.event.impl.run.CleanUpEvent;
import dev.duplicat.lumix.log.LogEntry;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Surface;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWScrollCallback;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

/** The game starts in its folder, runs its main scene in a window until closed, and window input reaches Input. */
class GameLoopTest {

    @TempDir
    Path folder;

    /**
     * Counts its onUpdate calls and records onDestroy, so the test can see that the loop drove the
     * node and then tore it down.
     */
    public static class Probe extends Node {
        int updates;
        boolean destroyed;

        @Override
        public void onUpdate(float delta) {
            updates++;
        }

        @Override
        public void onDestroy() {
            destroyed = true;
        }
    }

    @Test
    void startsMainSceneRunsFramesAndCleansUp() {
        Core core = new Core(Core.RunMode.GAME);
        Node root = new Node("Root");
        root.addChild(new Camera("Camera"));
        root.addChild(new Surface());
        root.addChild(new Probe());
        TestGame.writeGame(core, folder, root, settings -> {});
        // One-element arrays let the lambdas write results that the test reads after the run.
        boolean[] cleaned = {false};
        core.getEventBus().register(CleanUpEvent.class, event -> cleaned[0] = true);
        List<Probe> probes = new ArrayList<>();

        TestGame.run(core, folder, 5, frame -> {
            // The probe is looked up in the running stage each frame, so the checks below use the
            // node the loop actually drives.
            probes.add(core.getStageManager().get().findNodeByType(Probe.class));
            assertTrue(core.getWindow().getWidth() > 0 && core.getWindow().getHeight() > 0);
            return true;
        });

        Probe probe = probes.get(0);
        assertEquals("Camera", core.getStageManager().get().getActiveCamera().getName());
        assertEquals(5, probes.size());
        // At least one update per frame observed; more updates than frames still pass.
        assertTrue(probe.updates >= 5);
        assertTrue(probe.destroyed);
        assertTrue(cleaned[0]);
        // No settings name FMOD banks: those two errors are the only ones
        assertEquals(List.of(), core.getLogManager().getLogEntries().stream()
                .filter(entry -> entry.getLevel() == LogType.ERROR && !entry.getMessage().contains("FMOD banks path"))
                .map(LogEntry::getMessage).toList());
    }

    @Test
    void emptyFolderStarts() {
        Core core = new Core(Core.RunMode.GAME);
        int[] frames = {0};
        // No scene or settings are written, yet the game still runs; the count of 2 shows the
        // callback is called once for each requested frame.
        TestGame.run(core, folder, 2, frame -> ++frames[0] > 0);
        assertEquals(2, frames[0]);
    }

    @Test
    void windowInputReachesInput() {
        Core core = new Core(Core.RunMode.GAME);
        List<String> seen = new ArrayList<>();
        TestGame.run(core, folder, 4, frame -> {
            long window = core.getWindow().getHandle();
            // Setting a callback to null returns the one installed before. Putting it straight
            // back leaves the engine's handler in place while giving the test a reference it can
            // call directly.
            GLFWKeyCallback key = glfwSetKeyCallback(window, null);
            glfwSetKeyCallback(window, key);
            GLFWMouseButtonCallback mouse = glfwSetMouseButtonCallback(window, null);
            glfwSetMouseButtonCallback(window, mouse);
            switch (frame) {
                case 0 -> {
                    key.invoke(window, GLFW_KEY_W, 0, GLFW_PRESS, 0);
                    mouse.invoke(window, GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS, 0);
                    GLFWCursorPosCallback cursor = glfwSetCursorPosCallback(window, null);
                    glfwSetCursorPosCallback(window, cursor);
                    // The first move sets a baseline. Subtracting the deltas read after it leaves
                    // only the second move: 130 - 100 = 30 and 40 - 50 = -10.
                    cursor.invoke(window, 100, 50);
                    float deltaX = Input.getMouseDeltaX(), deltaY = Input.getMouseDeltaY();
                    cursor.invoke(window, 130, 40);
                    seen.add((Input.getMouseDeltaX() - deltaX) + "," + (Input.getMouseDeltaY() - deltaY));
                    GLFWScrollCallback scroll = glfwSetScrollCallback(window, null);
                    glfwSetScrollCallback(window, scroll);
                    scroll.invoke(window, 0, 2);
                    // The position is that of the last cursor move, (130, 40), and the scroll of 2
                    // shows up in the same frame.
                    seen.add(Input.getMouseX() + "," + Input.getMouseY() + " " + Input.getScrollY());
                }
                case 1 -> {
                    // One frame later, W counts as both just pressed and held, getAxis(W, S) gives
                    // 1.0 with only W held, and the scroll has dropped back to 0.0.
                    seen.add(Input.isKeyDown(GLFW_KEY_W) + " " + Input.isKey(GLFW_KEY_W) + " " + Input.getAxis(GLFW_KEY_W, GLFW_KEY_S)
                            + " " + Input.isMouseButtonDown(GLFW_MOUSE_BUTTON_LEFT) + " " + Input.getScrollY());
                    // Released now so that frame 2 can check the release.
                    key.invoke(window, GLFW_KEY_W, 0, GLFW_RELEASE, 0);
                    mouse.invoke(window, GLFW_MOUSE_BUTTON_LEFT, GLFW_RELEASE, 0);
                }
                case 2 -> {
                    // Expected here: W just released and no longer held, and the left button just
                    // released.
                    seen.add(Input.isKeyRelease(GLFW_KEY_W) + " " + Input.isKey(GLFW_KEY_W)
                            + " " + Input.isMouseButtonRelease(GLFW_MOUSE_BUTTON_LEFT));
                    // After the cursor is disabled, the expected mouse X is -1.0 and GLFW reports
                    // the disabled mode.
                    Input.setCursorMode(GLFW_CURSOR_DISABLED);
                    seen.add(Input.getMouseX() + " " + glfwGetInputMode(window, GLFW_CURSOR));
                }
                // Frame 3 does nothing; the run asks for four frames.
                default -> {
                }
            }
            return true;
        });
        assertEquals(List.of("30.0,-10.0", "130.0,40.0 2.0", "true true 1.0 true 0.0", "true false true", "-1.0 " + GLFW_CURSOR_DISABLED), seen);
    }
}
