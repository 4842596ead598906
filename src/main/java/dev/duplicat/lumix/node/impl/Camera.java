package dev.duplicat.lumix.node.impl;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.annotations.Depend;
import dev.duplicat.lumix.node.annotations.Range;

import java.awt.Color;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class Camera extends Node3D
{
	/**
	 * Perspective: Draw a perspective
	 * Orthographic: Draw flat
	 */
	@Export
	private ProjectionType projectionType = ProjectionType.PERSPECTIVE;

	/**
	 * Vertical field of view
	 */
	@Export
	@Depend(field = "projectionType", value = "PERSPECTIVE")
	private float fov = 60;

	/**
	 * Size of the viewport in world units, the size represents half of it
	 */
	@Export
	@Depend(field = "projectionType", value = "ORTHOGRAPHIC")
	private float size = 6;

	@Export
	private ClippingPlanes clippingPlanes;

	@Export
	private int priority;

	@Export
	private Color backgroundColor = new Color(26, 48, 74);

	public Camera()
	{
		this.clippingPlanes = new ClippingPlanes();
		this.clippingPlanes.nearClip = 0.1f;
		this.clippingPlanes.farClip = 1000f;
	}

	public Camera(String name)
	{
		super(name);

		// Uses the same clip values as the no-argument constructor, so both start at 0.1 to 1000.
		this.clippingPlanes = new ClippingPlanes();
		this.clippingPlanes.nearClip = 0.1f;
		this.clippingPlanes.farClip = 1000f;
	}

	@Export
	public static class ClippingPlanes
	{
		/**
		 * Distance from camera where objects start being drawn
		 */
		@Export
		@Range(min = 0.001f, speed = 0.001f)
		private float nearClip;

		/**
		 * Distance from camera where objects are no longer drawn
		 */
		@Export
		@Range(min = 1, max = 10_000, speed = 1)
		private float farClip;

		public float getNearClip()
		{
			return nearClip;
		}

		public float getFarClip()
		{
			return farClip;
		}
	}

	public enum ProjectionType
	{
		PERSPECTIVE,
		ORTHOGRAPHIC
	}

	// ===== Matrices ===== //
	public Matrix4f getViewMatrix()
	{
		// Copies first, because invert() works in place and would otherwise change the matrix
		// returned by getModelMatrix().
		return new Matrix4f(this.getModelMatrix()).invert();
	}

	public Matrix4f getProjectionMatrix(int width, int height)
	{
		return getProjectionMatrix(this.projectionType, this.fov, this.size, this.clippingPlanes.nearClip, this.clippingPlanes.farClip, width, height);
	}

	public Matrix4f getProjectionMatrix(float nearClip, float farClip, int width, int height)
	{
		return getProjectionMatrix(this.projectionType, this.fov, this.size, nearClip, farClip, width, height);
	}

	public Matrix4f getProjectionMatrix(ProjectionType projectionType, float fov, float size, float nearClip, float farClip, int width, int height)
	{
		// The cast avoids integer division, since 1920 / 1080 would give 1 instead of about 1.78.
		// A height of 0 gives an infinite or NaN aspect.
		float aspect = (float) width / height;
		Matrix4f projectionMatrix = new Matrix4f();

		// A null type matches neither branch, so the identity matrix is returned. For
		// ORTHOGRAPHIC, size is half the visible height and the width follows the aspect: size 6
		// at 16:9 spans 12 tall by about 21.3 wide.
		if(projectionType == ProjectionType.PERSPECTIVE)
			projectionMatrix.setPerspective((float) Math.toRadians(fov), aspect, nearClip, farClip);
		else if(projectionType == ProjectionType.ORTHOGRAPHIC)
			projectionMatrix.setOrtho(-size * aspect, size * aspect, -size, size, nearClip, farClip);

		return projectionMatrix;
	}

	public Matrix4f getScreenProjectionMatrix(int width, int height)
	{
		// Pixel units with the origin at the top left and y growing downward. Depth runs from -1
		// to 1.
		return new Matrix4f().ortho(0, width, height, 0, -1, 1);
	}

	public Matrix4f getScreenViewMatrix()
	{
		return new Matrix4f();
	}

	public ProjectionType getProjectionType()
	{
		return this.projectionType;
	}
	// ===== Matrices ===== //

	public void screenToRay(float x, float y, int width, int height, Vector3f outOrigin, Vector3f outDirection)
	{
		// 1. Normalized Device Coordinates (NDC)
		float xNdc = (2.0f * x) / width - 1.0f;
		float yNdc = 1.0f - (2.0f * y) / height; // flip Y for OpenGL
		float zNdc = -1f; // near plane

		// 2. Inverse projection
		Matrix4f inverseProjectionMatrix = new Matrix4f(getProjectionMatrix(width, height)).invert();

		// 3. Inverse view
		Matrix4f inverseViewMatrix = new Matrix4f(getViewMatrix()).invert();

		// 4. Compute ray in world space
		Vector4f rayClipSpace = new Vector4f(xNdc, yNdc, zNdc, 1f);
		// Vector4f.mul writes into rayClipSpace and returns it, so both names refer to the same
		// vector.
		Vector4f rayViewSpace = rayClipSpace.mul(inverseProjectionMatrix);

		// Now use the view-space ray as direction (not position)
		// Flip Z because camera looks down -Z
		rayViewSpace.z = -1f;
		// With w set to 0, the matrix applies only its rotation and scale, so translation does not
		// shift the direction.
		rayViewSpace.w = 0f;

		Vector4f rayWorldSpace = rayViewSpace.mul(inverseViewMatrix);

		// 5. Origin is the camera world position
		outOrigin.set(this.getWorldPosition());
		// The direction is not normalized here.
		outDirection.set(new Vector3f(rayWorldSpace.x, rayWorldSpace.y, rayWorldSpace.z));
	}

	// ===== Getter ===== //
	public float getFov()
	{
		return this.fov;
	}

	public float getSize()
	{
		return this.size;
	}

	public ClippingPlanes getClippingPlanes()
	{
		return this.clippingPlanes;
	}

	public int getPriority()
	{
		return this.priority;
	}

	public Color getBackgroundColor()
	{
		return this.backgroundColor;
	}
	// ===== Getter ===== //
}
