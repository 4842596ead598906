/*
 * Contract for nodes drawn as models, supplying mesh and material assets plus shadow-casting and
 * static flags.
 */
package dev.duplicat.lumix.render;

import dev.duplicat.lumix.asset.impl.MaterialAsset;
import dev.duplicat.lumix.asset.impl.MeshAsset;

public interface Renderable
{
    MeshAsset getMeshData();

    MaterialAsset getMaterialData();

    boolean castShadows();

    boolean isStatic();
}
