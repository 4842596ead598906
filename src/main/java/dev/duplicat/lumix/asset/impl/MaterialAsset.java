/*
 * Material asset describing surface parameters: a tint color, optional texture maps referenced by
 * asset ID, scalar metallic and roughness values, alpha clipping, face culling, and render-queue
 * placement. Texture getters resolve references lazily and return null when a reference is unset
 * or unresolved. The effective queue value is computed from the chosen queue and, optionally, an
 * offset.
 */
package dev.duplicat.lumix.asset.impl;

import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.annotations.Alpha;
import dev.duplicat.lumix.node.annotations.Depend;
import dev.duplicat.lumix.node.annotations.Range;
import dev.duplicat.lumix.render.pass.RenderQueue;

import java.awt.Color;
import java.nio.file.Path;

public class MaterialAsset extends Asset {

    /**
     * Selects which faces are culled; OFF draws both sides.
     */
    public enum CullMode {
        BACK, FRONT, OFF
    }

    /**
     * Defaults to opaque white, so a new material shows its textures untinted.
     */
    @Export
    @Alpha
    private Color albedoColor = Color.WHITE;

    @Export private AssetReference<TextureAsset> albedoMap;
    @Export private AssetReference<TextureAsset> normalMap;

    /**
     * Metallic and roughness both start at 0.0 unless set.
     */
    @Export @Range private float metallic;
    @Export private AssetReference<TextureAsset> metallicMap;

    @Export @Range private float roughness;
    @Export private AssetReference<TextureAsset> roughnessMap;

    /**
     * alphaClip turns clipping on and off. The threshold is stored separately and keeps its value
     * while clipping is off.
     */
    @Export private boolean alphaClip;
    @Export @Range private float alphaClipThreshold;

    @Export private CullMode cullMode = CullMode.BACK;

    /**
     * renderQueueOffset is only shown when advancedSorting is true, and it only takes effect then.
     */
    @Export private RenderQueue renderQueue = RenderQueue.OPAQUE;
    @Export private boolean advancedSorting;
    @Export @Depend(field = "advancedSorting", value = "true") private int renderQueueOffset;

    public MaterialAsset() {
    }

    public MaterialAsset(Path path) {
        super(new AssetID(), path);
    }

    public MaterialAsset(AssetID id, Path path) {
        super(id, path);
    }

    @Override
    public String getExtension() {
        return "xmat";
    }

    public Color getAlbedoColor() {
        return albedoColor;
    }

    /**
     * The map getters below follow the same rule: null if the reference is unset or if its texture
     * is not currently registered.
     */
    public TextureAsset getAlbedoMap() {
        return albedoMap != null ? albedoMap.get() : null;
    }

    public TextureAsset getNormalMap() {
        return normalMap != null ? normalMap.get() : null;
    }

    public float getMetallic() {
        return metallic;
    }

    public TextureAsset getMetallicMap() {
        return metallicMap != null ? metallicMap.get() : null;
    }

    public float getRoughness() {
        return roughness;
    }

    public TextureAsset getRoughnessMap() {
        return roughnessMap != null ? roughnessMap.get() : null;
    }

    public void setAlbedoColor(Color albedoColor) {
        this.albedoColor = albedoColor;
    }

    public void setAlbedoMap(AssetReference<TextureAsset> albedoMap) {
        this.albedoMap = albedoMap;
    }

    public void setNormalMap(AssetReference<TextureAsset> normalMap) {
        this.normalMap = normalMap;
    }

    public void setMetallic(float metallic) {
        this.metallic = metallic;
    }

    public void setMetallicMap(AssetReference<TextureAsset> metallicMap) {
        this.metallicMap = metallicMap;
    }

    public void setRoughness(float roughness) {
        this.roughness = roughness;
    }

    public void setRoughnessMap(AssetReference<TextureAsset> roughnessMap) {
        this.roughnessMap = roughnessMap;
    }

    public float getAlphaClipThreshold() {
        return alphaClipThreshold;
    }

    public boolean isAlphaClip() {
        return alphaClip;
    }

    public CullMode getCullMode() {
        return cullMode;
    }

    /**
     * The offset is added only with advancedSorting on. If the queue's value were 2000 and the
     * offset 10, the result would be 2010 with sorting on and 2000 with it off, whatever the
     * offset.
     */
    public int getRenderQueue() {
        if (advancedSorting) return renderQueue.getQueue() + renderQueueOffset;
        return renderQueue.getQueue();
    }
}
