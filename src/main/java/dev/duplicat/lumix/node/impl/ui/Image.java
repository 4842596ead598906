/*
 * Holds the drawing settings for a textured widget: a texture asset reference, a tint, a render
 * mode, and a corner scale whose annotations tie it to NINE_SLICE mode and limit it to 0 through
 * 10. It only stores and exposes these values. Button swaps the texture reference at runtime.
 */
package dev.duplicat.lumix.node.impl.ui;

import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.annotations.Alpha;
import dev.duplicat.lumix.node.annotations.Depend;
import dev.duplicat.lumix.node.annotations.Range;

import java.awt.Color;

public class Image extends Widget {
    @Export
    private AssetReference<TextureAsset> textureAsset;
    @Export
    @Alpha
    private Color tint = Color.WHITE;
    /**
     * No default value is set, so this is null until assigned.
     */
    @Export
    private RenderMode renderMode;
    @Export
    @Range(min = 0, max = 10)
    @Depend(field = "renderMode", value = "NINE_SLICE")
    private float cornerScale = 1f;

    public TextureAsset getTextureAsset() {
        // Returns null when no reference is set; otherwise the asset is resolved through the
        // reference.
        return textureAsset != null ? textureAsset.get() : null;
    }

    public AssetReference<TextureAsset> getTextureAssetReference() {
        // Returns the reference itself, so Button can keep it and restore it later.
        return textureAsset;
    }

    public void setTextureAsset(AssetReference<TextureAsset> textureAsset) {
        this.textureAsset = textureAsset;
    }

    public Color getTint() {
        return tint;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public float getCornerScale() {
        return cornerScale;
    }

    public enum RenderMode {
        STRETCHED,
        NINE_SLICE
    }
}
