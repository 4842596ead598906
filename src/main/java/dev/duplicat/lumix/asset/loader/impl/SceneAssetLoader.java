/*
 * Moves scene assets between YAML files and objects through the YamlManager on Core.instance. load
 * maps the file onto SceneAsset, and write stores it at its absolute path.
 */
package dev.duplicat.lumix.asset.loader.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.SceneAsset;
import dev.duplicat.lumix.asset.loader.AssetLoader;

import java.nio.file.Path;

public class SceneAssetLoader implements AssetLoader<SceneAsset> {

    @Override
    public SceneAsset load(Path path) {
        return Core.instance.getYamlManager().load(path, SceneAsset.class);
    }

    @Override
    public boolean write(SceneAsset asset) {
        return Core.instance.getYamlManager().write(asset, asset.getAbsolutePath(), SceneAsset.class);
    }
}
