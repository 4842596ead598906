/*
 * Reads and writes mesh assets as YAML by handing each call to the YamlManager on Core.instance.
 * write uses the asset's absolute path and returns the manager's success flag.
 */
package dev.duplicat.lumix.asset.loader.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.asset.loader.AssetLoader;

import java.nio.file.Path;

public class MeshAssetLoader implements AssetLoader<MeshAsset> {

    @Override
    public MeshAsset load(Path path) {
        return Core.instance.getYamlManager().load(path, MeshAsset.class);
    }

    @Override
    public boolean write(MeshAsset asset) {
        return Core.instance.getYamlManager().write(asset, asset.getAbsolutePath(), MeshAsset.class);
    }
}
