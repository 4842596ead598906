/*
 * Turns GLFW input events from the core event bus into per-frame keyboard, mouse-button, cursor
 * and scroll state. init stores the window handle and registers four handlers. Those handlers fill
 * keyBuffer and buttonBuffer and add up cursor motion and scroll. Each frame, startFrame moves the
 * current sets into the previous ones and then copies the buffers into the current sets; the query
 * methods read those sets and the totals, and endFrame zeroes motion and scroll. Cursor positions
 * are reported relative to a viewport rectangle, which falls back to the window size when its
 * width or height is not positive.
 */
package dev.duplicat.lumix.input;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.event.impl.input.CursorPositionEvent;
import dev.duplicat.lumix.event.impl.input.CursorScrollEvent;
import dev.duplicat.lumix.event.impl.input.KeyPressEvent;
import dev.duplicat.lumix.event.impl.input.MousePressEvent;

import java.util.HashSet;
import java.util.Set;

import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;

public class InputManager {
    /**
     * Handle passed to GLFW by resetDelta and setCursorMode, so those calls depend on init having
     * stored it first.
     */
    private long window;

    private float mouseX, mouseY;
    private float mouseDeltaX, mouseDeltaY;
    private float scrollX, scrollY;

    private float viewportX, viewportY, viewportWidth, viewportHeight;

    /**
     * Mirrors the last mode set here, so the mouse position getters can return -1 whenever the
     * cursor is not in normal mode.
     */
    private int currentCursorMode = GLFW.GLFW_CURSOR_NORMAL;

    // Double buffering
    private final Set<Integer> currentKeys = new HashSet<>();
    /**
     * Previous sets hold the state from before the latest startFrame; comparing them with the
     * current sets gives press and release edges.
     */
    private final Set<Integer> previousKeys = new HashSet<>();
    private final Set<Integer> currentButtons = new HashSet<>();
    private final Set<Integer> previousButtons = new HashSet<>();

    /**
     * Event handlers change the buffers at any time, while the current sets change only in
     * startFrame, so every query within one frame sees the same state.
     */
    private final Set<Integer> keyBuffer = new HashSet<>();
    private final Set<Integer> buttonBuffer = new HashSet<>();

    public void init(long window) {
        this.window = window;

        Core
                .instance
                .getEventBus()
                .register(CursorPositionEvent.class, event -> {
                    // Motion accumulates over every cursor event until cleared; moving from x 100
                    // to 105 and then to 112 leaves a delta of 12.
                    mouseDeltaX += (float) (event.getX() - mouseX);
                    mouseDeltaY += (float) (event.getY() - mouseY);
                    mouseX = (float) event.getX();
                    mouseY = (float) event.getY();
                });

        Core
                .instance
                .getEventBus()
                .register(CursorScrollEvent.class, event -> {
                    scrollX += (float) event.getX();
                    scrollY += (float) event.getY();
                });

        Core
                .instance
                .getEventBus()
                .register(KeyPressEvent.class, event -> {
                    // Only press and release change the buffer; repeat actions from a held key are
                    // ignored, since the key is already present.
                    if (event.getAction() == GLFW.GLFW_PRESS) {
                        keyBuffer.add(event.getKey());
                    } else if (event.getAction() == GLFW.GLFW_RELEASE) {
                        keyBuffer.remove(event.getKey());
                    }
                });

        Core
                .instance
                .getEventBus()
                .register(MousePressEvent.class, event -> {
                    if (event.getAction() == GLFW.GLFW_PRESS) {
                        buttonBuffer.add(event.getButton());
                    } else if (event.getAction() == GLFW.GLFW_RELEASE) {
                        buttonBuffer.remove(event.getButton());
                    }
                });
    }

    public void resetDelta() {
        // One-element arrays receive GLFW's out-parameters; resyncing the stored position stops
        // the next cursor event from producing a jump measured from a stale position.
        double[] x = new double[1];
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(window, x, y);
        mouseX = (float) x[0];
        mouseY = (float) y[0];
        mouseDeltaX = 0;
        mouseDeltaY = 0;
    }

    public void setViewportDimensions(float viewportX, float viewportY, float viewportWidth, float viewportHeight) {
        this.viewportX = viewportX;
        this.viewportY = viewportY;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    public void setCursorMode(int mode) {
        currentCursorMode = mode;
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, mode);
    }

    public float getAxis(int positiveKey, int negativeKey) {
        // Holding both keys cancels to 0, so the result is always -1, 0 or 1.
        float axis = 0;
        if (isKey(positiveKey)) {
            axis += 1;
        }
        if (isKey(negativeKey)) {
            axis -= 1;
        }
        return axis;
    }

    public Vector2f getCompositeAxis(int upKey, int downKey, int rightKey, int leftKey) {
        float x = 0;
        float y = 0;
        if (isKey(upKey)) {
            y += 1;
        }
        if (isKey(downKey)) {
            y -= 1;
        }
        if (isKey(rightKey)) {
            x += 1;
        }
        if (isKey(leftKey)) {
            x -= 1;
        }
        Vector2f axis = new Vector2f(x, y);
        // Only diagonals exceed length 1: up plus right gives (1, 1), length about 1.414, which
        // becomes about (0.707, 0.707).
        if (axis.length() > 1) {
            axis.normalize();
        }
        return axis;
    }

    public boolean isKey(int key) {
        return currentKeys.contains(key);
    }

    public boolean isKeyDown(int key) {
        // True only in the first frame the key appears, because the next startFrame also copies it
        // into previousKeys.
        return currentKeys.contains(key) && !previousKeys.contains(key);
    }

    public boolean isKeyRelease(int key) {
        return previousKeys.contains(key) && !currentKeys.contains(key);
    }

    public boolean isMouseButton(int button) {
        return currentButtons.contains(button);
    }

    public boolean isMouseButtonDown(int button) {
        return currentButtons.contains(button) && !previousButtons.contains(button);
    }

    public boolean isMouseButtonRelease(int button) {
        return previousButtons.contains(button) && !currentButtons.contains(button);
    }

    public void startFrame() {
        // The previous sets must be filled before the current sets are overwritten; a press and
        // release that both arrive between two startFrame calls never show up.
        previousKeys.clear();
        previousButtons.clear();
        previousKeys.addAll(currentKeys);
        previousButtons.addAll(currentButtons);
        currentKeys.clear();
        currentButtons.clear();
        currentKeys.addAll(keyBuffer);
        currentButtons.addAll(buttonBuffer);
    }

    public void checkEscapeKey() {
        if (isKey(GLFW.GLFW_KEY_ESCAPE)) {
            setCursorMode(GLFW.GLFW_CURSOR_NORMAL);
        }
    }

    public void endFrame() {
        // Call after the frame's queries, since the zeroed values start the next frame's
        // accumulation.
        mouseDeltaX = 0;
        mouseDeltaY = 0;
        scrollX = 0;
        scrollY = 0;
    }

    public void destroy() {
        setCursorMode(GLFW.GLFW_CURSOR_NORMAL);
    }

    public float getMouseX() {
        if (currentCursorMode != GLFW.GLFW_CURSOR_NORMAL) {
            return -1;
        }
        return mouseX - getViewportX();
    }

    public float getNormalizedMouseX() {
        if (currentCursorMode != GLFW.GLFW_CURSOR_NORMAL) {
            return -1;
        }
        // With mouseX 300, viewportX 100 and width 400 the result is 0.5; positions outside the
        // viewport fall below 0 or above 1.
        float x = mouseX - getViewportX();
        return x / getViewportWidth();
    }

    public float getMouseY() {
        if (currentCursorMode != GLFW.GLFW_CURSOR_NORMAL) {
            return -1;
        }
        return mouseY - getViewportY();
    }

    public float getNormalizedMouseY() {
        if (currentCursorMode != GLFW.GLFW_CURSOR_NORMAL) {
            return -1;
        }
        float y = mouseY - getViewportY();
        return y / getViewportHeight();
    }

    public float getViewportX() {
        return viewportX;
    }

    public float getViewportY() {
        return viewportY;
    }

    public float getViewportWidth() {
        // The default of 0 means no viewport has been set, so the full window width is used.
        if (viewportWidth > 0) {
            return viewportWidth;
        }
        return Core.instance.getWindow().getWidth();
    }

    public float getViewportHeight() {
        if (viewportHeight > 0) {
            return viewportHeight;
        }
        return Core.instance.getWindow().getHeight();
    }

    public float getMouseDeltaX() {
        return mouseDeltaX;
    }

    public float getMouseDeltaY() {
        return mouseDeltaY;
    }

    public float getScrollX() {
        return scrollX;
    }

    public float getScrollY() {
        return scrollY;
    }
}
