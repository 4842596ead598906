/*
 * Reads and writes settings assets as YAML by delegating to the YamlManager on Core.instance,
 * which must be set first. write targets the asset's absolute path and returns the manager's
 * result.
 */
package dev.duplicat.lumix.asset.loader.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.SettingsAsset;
import dev.duplicat.lumix.asset.loader.AssetLoader;

import java.nio.file.Path;

public class SettingsAssetLoader implements AssetLoader<SettingsAsset> {

    @Override
    public SettingsAsset load(Path path) {
        return Core.instance.getYamlManager().load(path, SettingsAsset.class);
    }

    @Override
    public boolean write(SettingsAsset asset) {
        return Core.instance.getYamlManager().write(asset, asset.getAbsolutePath(), SettingsAsset.class);
    }
}
