/*
 * Static facade over the core's input manager for keyboard and mouse state, cursor mode, viewport
 * bounds, mouse movement and scroll. Each method looks up Core.instance's input manager on every
 * call and returns that manager's answer unchanged. No input state is stored here, so results
 * always reflect the manager the core holds at the moment of the call.
 */
package dev.duplicat.lumix;

import org.joml.Vector2f;

public class Input {

	/**
	 * Private constructor so input is read only through the static methods.
	 */
	private Input() {
	}

	/**
	 * The mode value is forwarded as-is; its meaning and validation belong to the input manager.
	 */
	public static void setCursorMode(int mode) {
		Core.instance.getInputManager().setCursorMode(mode);
	}
	
	/**
	 * Positive key comes first, negative second; swapping them would invert the reported axis
	 * direction.
	 */
	public static float getAxis(int positiveKey, int negativeKey) {
		return Core.instance.getInputManager().getAxis(positiveKey, negativeKey);
	}
	
	/**
	 * Keys are taken in up, down, right, left order, and callers must keep that order to get the
	 * intended directions.
	 */
	public static Vector2f getCompositeAxis(int upKey, int downKey, int rightKey, int leftKey) {
		return Core.instance.getInputManager().getCompositeAxis(upKey, downKey, rightKey, leftKey);
	}
	
	public static boolean isKey(int key) {
		return Core.instance.getInputManager().isKey(key);
	}

	/**
	 * The three key queries differ only in which manager method they call; the same pattern holds
	 * for the mouse-button queries.
	 */
	public static boolean isKeyDown(int key) {
		return Core.instance.getInputManager().isKeyDown(key);
	}

	public static boolean isKeyRelease(int key) {
		return Core.instance.getInputManager().isKeyRelease(key);
	}

	public static boolean isMouseButton(int button) {
		return Core.instance.getInputManager().isMouseButton(button);
	}
	
	public static boolean isMouseButtonDown(int button) {
		return Core.instance.getInputManager().isMouseButtonDown(button);
	}

	public static boolean isMouseButtonRelease(int button) {
		return Core.instance.getInputManager().isMouseButtonRelease(button);
	}

	public static float getMouseX() {
		return Core.instance.getInputManager().getMouseX();
	}

	/**
	 * Raw and normalized mouse coordinates come from separate manager methods; no conversion
	 * happens here.
	 */
	public static float getNormalizedMouseX() {
		return Core.instance.getInputManager().getNormalizedMouseX();
	}

	public static float getMouseY() {
		return Core.instance.getInputManager().getMouseY();
	}

	public static float getNormalizedMouseY() {
		return Core.instance.getInputManager().getNormalizedMouseY();
	}

	public static float getViewportX() {
		return Core.instance.getInputManager().getViewportX();
	}

	public static float getViewportY() {
		return Core.instance.getInputManager().getViewportY();
	}

	public static float getViewportWidth() {
		return Core.instance.getInputManager().getViewportWidth();
	}

	public static float getViewportHeight() {
		return Core.instance.getInputManager().getViewportHeight();
	}

	/**
	 * Delta and scroll values are read straight from the manager, so how often they reset is
	 * decided there.
	 */
	public static float getMouseDeltaX() {
		return Core.instance.getInputManager().getMouseDeltaX();
	}

	public static float getMouseDeltaY() {
		return Core.instance.getInputManager().getMouseDeltaY();
	}

	public static float getScrollX() {
		return Core.instance.getInputManager().getScrollX();
	}

	public static float getScrollY() {
		return Core.instance.getInputManager().getScrollY();
	}

}
