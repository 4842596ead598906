/*
 * Moves material assets to and from YAML through the shared YamlManager on Core.instance. load
 * maps the file onto MaterialAsset, and write stores the asset at its absolute path, returning the
 * manager's result.
 */
package dev.duplicat.lumix.asset.loader.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.MaterialAsset;
import dev.duplicat.lumix.asset.loader.AssetLoader;

import java.nio.file.Path;

public class MaterialAssetLoader implements AssetLoader<MaterialAsset> {

    @Override
    public MaterialAsset load(Path path) {
        return Core.instance.getYamlManager().load(path, MaterialAsset.class);
    }

    @Override
    public boolean write(MaterialAsset asset) {
        return Core.instance.getYamlManager().write(asset, asset.getAbsolutePath(), MaterialAsset.class);
    }
}
