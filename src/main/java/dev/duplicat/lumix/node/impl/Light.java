/*
 * Exported settings for a light node, where the type decides through Depend which settings the
 * editor shows. Range and cutOffAngle apply to point and spot lights, and the shadow settings to
 * directional lights.
 */
package dev.duplicat.lumix.node.impl;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.annotations.Depend;
import dev.duplicat.lumix.node.annotations.Dependants;
import dev.duplicat.lumix.node.annotations.Range;

import java.awt.Color;

public class Light extends Node3D
{
    public enum LightType
    {
        DIRECTIONAL,
        POINT,
        SPOT
    }

    /**
     * There is no default, so getType returns null until a type is assigned.
     */
    @Export
    private LightType type;

    @Export
    private Color color = Color.WHITE;

    @Export
    private float intensity = 1;

    /**
     * Dependants carries two Depend entries, one for SPOT and one for POINT, so range is tied to
     * both types.
     */
    @Export
    @Dependants({ @Depend(field = "type", value = "SPOT"), @Depend(field = "type", value = "POINT") })
    private float range = 5;

    /**
     * Starts at 0, and Range with its defaults keeps the editor value between 0 and 1.
     */
    @Export
    @Range
    @Depend(field = "type", value = "SPOT")
    private float cutOffAngle;

    @Export
    @Depend(field = "type", value = "DIRECTIONAL")
    private boolean castShadow = true;

    /**
     * Depends on castShadow, which itself is shown only for DIRECTIONAL lights.
     */
    @Export
    @Depend(field = "castShadow", value = "true")
    private float shadowStrength = 0.25f;

    public Light()
    {}

    public Light(String name)
    {
        super(name);
    }

    public LightType getType()
    {
        return this.type;
    }

    public Color getColor()
    {
        return this.color;
    }

    public float getIntensity()
    {
        return this.intensity;
    }

    public float getRange()
    {
        return this.range;
    }

    public float getCutOffAngle()
    {
        return this.cutOffAngle;
    }

    public boolean isCastShadow()
    {
        return this.castShadow;
    }

    public float getShadowStrength()
    {
        return this.shadowStrength;
    }
}
