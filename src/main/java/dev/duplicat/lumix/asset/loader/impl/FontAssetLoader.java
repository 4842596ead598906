/*
 * Loads font assets from YAML and saves them back by delegating to Core.instance's YamlManager.
 * write targets the asset's absolute path and returns whatever the manager reports.
 */
package dev.duplicat.lumix.asset.loader.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.FontAsset;
import dev.duplicat.lumix.asset.loader.AssetLoader;

import java.nio.file.Path;

public class FontAssetLoader implements AssetLoader<FontAsset> {

    @Override
    public FontAsset load(Path path) {
        return Core.instance.getYamlManager().load(path, FontAsset.class);
    }

    @Override
    public boolean write(FontAsset asset) {
        return Core.instance.getYamlManager().write(asset, asset.getAbsolutePath(), FontAsset.class);
    }
}
