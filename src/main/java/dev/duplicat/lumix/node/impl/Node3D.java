package dev.duplicat.lumix.node.impl;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.Node;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Base class for all three-dimensional scene nodes. Manages local and world
 * space
 * transformations relative to the node's parent.
 */
public class Node3D extends Node
{
	@Export
	protected Vector3f position = new Vector3f();

	@Export
	protected Quaternionf rotation = new Quaternionf();

	@Export
	protected Vector3f scale = new Vector3f(1, 1, 1);

	/**
	 * Cached world position derived from the parent's transform.
	 */
	private final Vector3f worldPosition = new Vector3f();

	/**
	 * Cached world rotation derived from the parent's transform.
	 */
	private final Quaternionf worldRotation = new Quaternionf();

	/**
	 * Cached world scale derived from the parent's transform.
	 */
	private final Vector3f worldScale = new Vector3f(1, 1, 1);

	/**
	 * Set on any propertyChanged call. It is cleared by whoever consumes it, such as RigidBody
	 * after pushing the transform into its body.
	 */
	private boolean transformDirty = false;

	/**
	 * Constructs an unnamed Node3D with identity transform values.
	 */
	public Node3D()
	{}

	/**
	 * Constructs a named Node3D with identity transform values.
	 *
	 * @param name the node's name
	 */
	public Node3D(String name)
	{
		super(name);
	}

	@Override
	public void onSetup()
	{
		// Computed before the base setup so that setup code already sees valid world values.
		this.updateWorldTransforms();
		super.onSetup();
	}

	@Override
	public void execute(float delta)
	{
		super.execute(delta);

		// Runs after the base step so that changes made during it reach the cached world values.
		this.updateWorldTransforms();
	}

	/**
	 * Recalculates the cached world transform values (position, rotation, and
	 * scale) by combining this node's local transform with its parent hierarchy.
	 * If the parent is another Node3D, its transforms are multiplied in; otherwise
	 * the local transforms are used directly. Zero world scale components are
	 * replaced by a small value.
	 */
	private void updateWorldTransforms()
	{
		// Recurses to the root on every call, so the cost grows with hierarchy depth. The parent
		// has to be current before this node combines with it.
		Node parent = this.getParent();
		if(parent instanceof Node3D node3d)
		{
			node3d.updateWorldTransforms();
			// The local offset is scaled by the parent's world scale and then rotated, matching
			// the translate-rotate-scale order of getModelMatrix.
			this.worldPosition.set(node3d.worldPosition).add(new Vector3f(this.position).mul(node3d.worldScale).rotate(node3d.worldRotation));
			this.worldRotation.set(node3d.worldRotation).mul(this.rotation);
			this.worldScale.set(node3d.worldScale).mul(this.scale);
		}
		else
		{
			this.worldPosition.set(this.position);
			this.worldRotation.set(this.rotation);
			this.worldScale.set(this.scale);
		}

		// A zero axis would make the model matrix singular, and Canvas and setModelMatrix both
		// invert these matrices.
		if(this.worldScale.x == 0) this.worldScale.x = 0.001f;
		if(this.worldScale.y == 0) this.worldScale.y = 0.001f;
		if(this.worldScale.z == 0) this.worldScale.z = 0.001f;
	}

	@Override
	public void propertyChanged(String name, Object value)
	{
		super.propertyChanged(name, value);
		// Any property change sets the flag, not only changes to transform fields.
		this.markTransformDirty();
	}

	@Override
	public void getLocalBounds(Vector3f outMin, Vector3f outMax)
	{
		float defaultSize = 1f;
		float halfSize = defaultSize * 0.5f;

		outMin.set(-halfSize, -halfSize, -halfSize);
		outMax.set(halfSize, halfSize, halfSize);
	}

	@Override
	public void getBounds(Vector3f outMin, Vector3f outMax)
	{
		// Only grows outMin/outMax, so the caller seeds them, for example with +inf/-inf. The
		// result is the axis-aligned box of this node and all its descendants.
		Vector3f localMin = new Vector3f();
		Vector3f localMax = new Vector3f();
		this.getLocalBounds(localMin, localMax);

		Vector3f transformedMin = new Vector3f();
		Vector3f transformedMax = new Vector3f();

		this.getModelMatrix().transformAab(localMin, localMax, transformedMin, transformedMax);
		outMin.min(transformedMin);
		outMax.max(transformedMax);

		for(Node child : this.getChildren())
			child.getBounds(outMin, outMax);
	}

	/**
	 * @return Returns the local space position
	 */
	public Vector3f getPosition()
	{
		// Returns the live field. Edits through it reach the world values at the next recompute
		// but do not set transformDirty.
		return this.position;
	}

	/**
	 * @return Returns the world space position
	 */
	public Vector3f getWorldPosition()
	{
		this.updateWorldTransforms();
		// Returns the cached instance, which every recompute overwrites.
		return this.worldPosition;
	}

	/**
	 * Sets the local space position
	 * 
	 * @param position New value
	 */
	public void setPosition(Vector3f position)
	{
		this.position.set(position);
		this.updateWorldTransforms();
	}

	/**
	 * Sets the world space position
	 * 
	 * @param worldPosition New value
	 */
	public void setWorldPosition(Vector3f worldPosition)
	{
		// Copied first because the argument may be this node's own cached worldPosition, which the
		// next recompute overwrites.
		Vector3f position = new Vector3f(worldPosition);
		this.updateWorldTransforms();
		this.setModelMatrix(new Matrix4f().translationRotateScale(position, this.worldRotation, this.worldScale));
	}

	/**
	 * @return Returns the local space rotation
	 */
	public Quaternionf getRotation()
	{
		return this.rotation;
	}

	/**
	 * @return Returns the world space rotation
	 */
	public Quaternionf getWorldRotation()
	{
		this.updateWorldTransforms();
		return this.worldRotation;
	}

	/**
	 * Sets the local space rotation
	 * 
	 * @param rotation New value
	 */
	public void setRotation(Quaternionf rotation)
	{
		this.rotation.set(rotation);
		this.updateWorldTransforms();
	}

	/**
	 * Sets the world space rotation
	 * 
	 * @param worldRotation New value
	 */
	public void setWorldRotation(Quaternionf worldRotation)
	{
		Quaternionf rotation = new Quaternionf(worldRotation);
		this.updateWorldTransforms();
		this.setModelMatrix(new Matrix4f().translationRotateScale(this.worldPosition, rotation, this.worldScale));
	}

	/**
	 * @return Returns the local space scale
	 */
	public Vector3f getScale()
	{
		return this.scale;
	}

	/**
	 * @return Returns the world space scale
	 */
	public Vector3f getWorldScale()
	{
		this.updateWorldTransforms();
		return this.worldScale;
	}

	/**
	 * Sets the local space scale
	 * 
	 * @param scale New value
	 */
	public void setScale(Vector3f scale)
	{
		this.scale.set(scale);
		this.updateWorldTransforms();
	}

	/**
	 * Sets the world space scale
	 * 
	 * @param worldScale New value
	 */
	public void setWorldScale(Vector3f worldScale)
	{
		Vector3f scale = new Vector3f(worldScale);
		this.updateWorldTransforms();
		this.setModelMatrix(new Matrix4f().translationRotateScale(this.worldPosition, this.worldRotation, scale));
	}

	/**
	 * Returns the world space model matrix of the node
	 * 
	 * @return Matrix of world space transformations
	 */
	public Matrix4f getModelMatrix()
	{
		this.updateWorldTransforms();
		return new Matrix4f().translationRotateScale(this.worldPosition, this.worldRotation, this.worldScale);
	}

	/**
	 * Sets the local space transformations of the node from a model matrix
	 * 
	 * @param modelMatrix New value
	 */
	public void setModelMatrix(Matrix4f modelMatrix)
	{
		this.markDirty();

		Vector3f position = new Vector3f();
		Quaternionf rotation = new Quaternionf();
		Vector3f scale = new Vector3f();

		Node parent = this.getParent();
		if(parent instanceof Node3D node3d)
		{
			// Needs an invertible parent world matrix, which the minimum scale in
			// updateWorldTransforms keeps true.
			Matrix4f parentWorldMatrixInverse = new Matrix4f(node3d.getModelMatrix()).invert();
			Matrix4f localMatrix = parentWorldMatrixInverse.mul(modelMatrix);

			localMatrix.getTranslation(position);
			// The unnormalized variant extracts rotation from a matrix that still carries scale.
			localMatrix.getUnnormalizedRotation(rotation);
			localMatrix.getScale(scale);
		}
		else
		{
			modelMatrix.getTranslation(position);
			modelMatrix.getUnnormalizedRotation(rotation);
			modelMatrix.getScale(scale);
		}

		this.position.set(position);
		this.rotation.set(rotation);
		this.scale.set(scale);

		this.updateWorldTransforms();
	}

	public void markTransformDirty()
	{
		this.transformDirty = true;
	}

	public void clearTransformDirty()
	{
		this.transformDirty = false;
	}

	public boolean isTransformDirty()
	{
		return this.transformDirty;
	}

}
