/*
 * Reads and writes cubemap assets as YAML through the YamlManager held by Core.instance, which
 * must be set before either call. write saves to the asset's own absolute path and passes the
 * manager's result on.
 */
package dev.duplicat.lumix.asset.loader.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.CubemapAsset;
import dev.duplicat.lumix.asset.loader.AssetLoader;

import java.nio.file.Path;

public class CubemapAssetLoader implements AssetLoader<CubemapAsset> {

    @Override
    public CubemapAsset load(Path path) {
        return Core.instance.getYamlManager().load(path, CubemapAsset.class);
    }

    @Override
    public boolean write(CubemapAsset asset) {
        return Core.instance.getYamlManager().write(asset, asset.getAbsolutePath(), CubemapAsset.class);
    }
}
