/*
 * Holds exported scene-wide settings: a skybox cubemap reference, ambient color and intensity, and
 * fog color and density. The editor shows the two fog fields only while fog is true.
 */
package dev.duplicat.lumix.node.impl;

import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.CubemapAsset;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.annotations.Depend;
import dev.duplicat.lumix.node.annotations.Range;

import java.awt.Color;

public class Environment extends Node
{
    @Export
    private AssetReference<CubemapAsset> skybox;

    @Export
    private Color ambientColor = Color.WHITE;

    /**
     * Range with its defaults limits the editor value to 0 through 1.
     */
    @Export
    @Range
    private float ambientIntensity = 0.1f;

    @Export
    private boolean fog = true;

    @Export
    @Depend(field = "fog", value = "true")
    private Color fogColor = Color.GRAY;

    @Export
    @Depend(field = "fog", value = "true")
    @Range
    private float fogDensity = 0.1f;

    public CubemapAsset getSkybox()
    {
        // Returns null when no skybox reference is assigned; otherwise returns whatever the
        // reference resolves to.
        return this.skybox != null ? this.skybox.get() : null;
    }

    public Color getAmbientColor()
    {
        return this.ambientColor;
    }

    public float getAmbientIntensity()
    {
        return this.ambientIntensity;
    }

    public boolean isFog()
    {
        return this.fog;
    }

    public Color getFogColor()
    {
        return this.fogColor;
    }

    public float getFogDensity()
    {
        return this.fogDensity;
    }
}
