/*
 * A renderable node that pairs a mesh reference and a material reference with shadow-casting and
 * static flags. Its local bounds come from the mesh's bounding box when a mesh resolves.
 */
package dev.duplicat.lumix.node.impl;

import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.MaterialAsset;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.render.Renderable;

import org.joml.Vector3f;

public class Surface extends Node3D implements Renderable
{
	@Export
	private AssetReference<MeshAsset> meshAsset;

	@Export
	private AssetReference<MaterialAsset> materialAsset;

	@Export
	private boolean castShadow = true;

	@Export
	private boolean isStatic;

	public Surface() {}

	public Surface(String name)
	{
		super(name);
	}

	@Override
	public void getLocalBounds(Vector3f outMin, Vector3f outMax)
	{
		// With no mesh, the bounds fall back to Node3D's unit cube.
		MeshAsset meshAsset = this.getMeshData();
		if(meshAsset == null)
		{
			super.getLocalBounds(outMin, outMax);
			return;
		}

		outMin.set(meshAsset.getAabbMin());
		outMax.set(meshAsset.getAabbMax());
	}

	@Override
	public MeshAsset getMeshData()
	{
		// A missing reference yields null instead of an asset, and the material getter behaves the
		// same way.
		return this.meshAsset != null ? this.meshAsset.get() : null;
	}

	@Override
	public MaterialAsset getMaterialData()
	{
		return this.materialAsset != null ? this.materialAsset.get() : null;
	}

	@Override
	public boolean castShadows()
	{
		return this.castShadow;
	}

	@Override
	public boolean isStatic()
	{
		return this.isStatic;
	}

	// Editing methods

	public void setMeshAsset(AssetReference<MeshAsset> meshAsset)
	{
		// Replaces the reference directly without calling propertyChanged, so the transform-dirty
		// flag is left unchanged.
		this.meshAsset = meshAsset;
	}

	public void setMaterialAsset(AssetReference<MaterialAsset> materialAsset)
	{
		this.materialAsset = materialAsset;
	}
}
