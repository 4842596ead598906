/*
 * Loads texture assets from YAML and writes them back through Core.instance's YamlManager. load
 * does not decode pixels, so callers must still call decode on the returned asset before reading
 * its pixel data.
 */
package dev.duplicat.lumix.asset.loader.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.asset.loader.AssetLoader;

import java.nio.file.Path;

public class TextureAssetLoader implements AssetLoader<TextureAsset> {

    @Override
    public TextureAsset load(Path path) {
        return Core.instance.getYamlManager().load(path, TextureAsset.class);
    }

    @Override
    public boolean write(TextureAsset asset) {
        return Core.instance.getYamlManager().write(asset, asset.getAbsolutePath(), TextureAsset.class);
    }
}
