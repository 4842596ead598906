/*
 * Cubemap asset made of six face textures, each stored as a reference to a texture asset rather
 * than the texture itself. The face getters resolve these references through the asset manager at
 * call time.
 */
package dev.duplicat.lumix.asset.impl;

import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.node.Export;

import java.nio.file.Path;

public class CubemapAsset extends Asset {

    @Export private AssetReference<TextureAsset> right;
    @Export private AssetReference<TextureAsset> left;
    @Export private AssetReference<TextureAsset> top;
    @Export private AssetReference<TextureAsset> bottom;
    @Export private AssetReference<TextureAsset> front;
    @Export private AssetReference<TextureAsset> back;

    public CubemapAsset() {}

    /**
     * Creates a new random ID; the other constructor keeps an existing one.
     */
    public CubemapAsset(Path path) {
        super(new AssetID(), path);
    }

    public CubemapAsset(AssetID id, Path path) {
        super(id, path);
    }

    @Override
    public String getExtension() {
        return "xcmap";
    }

    /**
     * Returns null both when the face was never set and when its referenced texture is no longer
     * registered. This null-guarded pattern is the same for all six faces.
     */
    public TextureAsset getRight() {
        return right != null ? right.get() : null;
    }

    public TextureAsset getLeft() {
        return left != null ? left.get() : null;
    }

    public TextureAsset getTop() {
        return top != null ? top.get() : null;
    }

    public TextureAsset getBottom() {
        return bottom != null ? bottom.get() : null;
    }

    public TextureAsset getFront() {
        return front != null ? front.get() : null;
    }

    public TextureAsset getBack() {
        return back != null ? back.get() : null;
    }
}
