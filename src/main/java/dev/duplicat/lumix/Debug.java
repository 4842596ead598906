/*
 * Static facade for engine debugging that sends log messages to the core's log manager with an
 * INFO, WARNING or ERROR level, and sends debug shape drawing to a pluggable Renderer. A single
 * static renderer is shared by every caller and is installed through setRenderer. Until one is
 * installed, every draw call is silently dropped, so drawing code can run before rendering is set
 * up. Logging, by contrast, reads Core.instance on every call.
 */
package dev.duplicat.lumix;

import dev.duplicat.lumix.log.LogType;

import java.awt.Color;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Debug {
	/**
	 * Shared by all draw wrappers; null means no renderer is installed and draw requests are
	 * ignored rather than failing.
	 */
	private static Renderer renderer;
	
	/**
	 * Private constructor so the class is used only through its static methods.
	 */
	private Debug() {
	}
	
	/**
	 * Replaces any previously installed renderer; passing null turns debug drawing off again.
	 */
	public static void setRenderer(Renderer renderer) {
		Debug.renderer = renderer;
	}
	
	/**
	 * Resolves the log manager through Core.instance at call time, so messages go to whichever
	 * manager the core currently holds.
	 */
	public static void log(String message) {
		Core.instance.getLogManager().log(LogType.INFO, message);
	}
	
	public static void logWarning(String message) {
		Core.instance.getLogManager().log(LogType.WARNING, message);
	}
	
	public static void logError(String message) {
		Core.instance.getLogManager().log(LogType.ERROR, message);
	}
	
	/**
	 * Each draw wrapper checks for null first, so calls made before a renderer exists are no-ops.
	 */
	public static void drawLine(Vector3f start, Vector3f end, Color color) {
		if (renderer != null) 
			renderer.drawLine(start, end, color);
	}
	
	public static void drawCube(Vector3f position, Quaternionf rotation, Vector3f scale, Color color) {
		if (renderer != null) 
			renderer.drawCube(position, rotation, scale, color);
	}
	
	public static void drawBoundingBox(Vector3f min, Vector3f max, Color color) {
		if (renderer != null) 
			renderer.drawBoundingBox(min, max, color);
	}
	
	public static void drawFrustum(Matrix4f projectionMatrix, Matrix4f viewMatrix, Color color) {
		if (renderer != null) 
			renderer.drawFrustum(projectionMatrix, viewMatrix, color);
	}
	
	public static void drawSphere(Vector3f center, float radius, Color color) {
		if (renderer != null) 
			renderer.drawSphere(center, radius, color);
	}
	
	public static void drawCone(Vector3f position, Quaternionf rotation, float range, float radius, Color color) {
		if (renderer != null) 
			renderer.drawCone(position, rotation, range, radius, color);
	}
	
	public static void drawCircle(Vector3f center, Quaternionf rotation, float radius, Color color) {
		if (renderer != null) 
			renderer.drawCircle(center, rotation, radius, color);
	}
	
	/**
	 * Passes size, angleWidth and segments through unchanged; the shown code does no range
	 * checking, so any interpretation is left to the renderer.
	 */
	public static void drawCenteredArc(Vector3f position, Quaternionf rotation, float size, float angleWidth, int segments, Color color) {
		if (renderer != null) 
			renderer.drawCenteredArc(position, rotation, size, angleWidth, segments, color);
	}
	
	public static void drawArc(Vector3f center, Quaternionf rotation, float radius, float startAngle, float endAngle, int segments, Color color) {
		if (renderer != null) 
			renderer.drawArc(center, rotation, radius, startAngle, endAngle, segments, color);
	}
	
	/**
	 * Contract for the drawing backend: each method receives exactly the arguments of the
	 * same-named static wrapper above, in the same order.
	 */
	public interface Renderer {
		void drawLine(Vector3f start, Vector3f end, Color color);
		void drawCube(Vector3f position, Quaternionf rotation, Vector3f scale, Color color);
		void drawBoundingBox(Vector3f min, Vector3f max, Color color);
		void drawFrustum(Matrix4f projectionMatrix, Matrix4f viewMatrix, Color color);
		void drawSphere(Vector3f center, float radius, Color color);
		void drawCone(Vector3f position, Quaternionf rotation, float range, float radius, Color color);
		void drawCircle(Vector3f center, Quaternionf rotation, float radius, Color color);
		void drawCenteredArc(Vector3f position, Quaternionf rotation, float size, float angleWidth, int segments, Color color);
		void drawArc(Vector3f center, Quaternionf rotation, float radius, float startAngle, float endAngle, int segments, Color color);
	}
	
}
