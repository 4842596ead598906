/*
 * Loads prefab assets from YAML and writes them back through Core.instance's YamlManager, which
 * must exist before use. write saves to the asset's absolute path and passes on the manager's
 * result.
 */
package dev.duplicat.lumix.asset.loader.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.asset.loader.AssetLoader;

import java.nio.file.Path;

public class PrefabAssetLoader implements AssetLoader<PrefabAsset> {

    @Override
    public PrefabAsset load(Path path) {
        return Core.instance.getYamlManager().load(path, PrefabAsset.class);
    }

    @Override
    public boolean write(PrefabAsset asset) {
        return Core.instance.getYamlManager().write(asset, asset.getAbsolutePath(), PrefabAsset.class);
    }
}
