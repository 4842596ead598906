#version 330 core

in vec2 uv;

struct Material
{
    vec4 albedo;
};

uniform sampler2D albedoMap;
uniform Material material;
uniform bool alphaClip;
uniform float alphaClipThreshold;

void main()
{
    float alpha = texture(albedoMap, uv).a * material.albedo.a;
    if (alphaClip && alpha < alphaClipThreshold)
        discard;
}
