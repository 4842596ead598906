#version 330 core

const int MAX_POINT_LIGHTS = 8;
const int MAX_SPOT_LIGHTS = 8;
const int NUM_CASCADES = 3;

in vec3 viewPosition;
in vec4 worldPosition;
in vec2 uv;
in vec3 viewNormal;
in vec3 viewTangent;
in vec3 viewBitangent;

out vec4 fragColor;

struct Material
{
    vec4 albedo;
    float metallic;
    float roughness;
};

struct AmbientLight
{
    vec3 color;
    float intensity;
};

struct DirectionalLight
{
    vec3 color;
    vec3 direction;
    float intensity;
    bool castShadow;
    float shadowStrength;
};

struct PointLight
{
    vec3 position;
    vec3 color;
    float intensity;
    float range;
};

struct SpotLight
{
    vec3 position;
    vec3 direction;
    vec3 color;
    float intensity;
    float cutOffAngle;
    float range;
};

struct Fog
{
    bool isActive;
    vec3 color;
    float density;
};

struct CascadeShadow
{
    mat4 projectionViewMatrix;
    float splitDistance;
};

uniform sampler2D albedoMap;
uniform sampler2D metallicMap;
uniform sampler2D roughnessMap;
uniform sampler2D normalMap;
uniform sampler2DArrayShadow shadowMap;

uniform Material material;
uniform bool alphaClip;
uniform float alphaClipThreshold;

uniform AmbientLight ambientLight;
uniform DirectionalLight directionalLight;
uniform PointLight pointLights[MAX_POINT_LIGHTS];
uniform SpotLight spotLights[MAX_SPOT_LIGHTS];
uniform Fog fog;
uniform CascadeShadow cascadeShadows[NUM_CASCADES];

// Cook-Torrance with GGX, scaled so that a white light of intensity 1 gives the albedo on a facing diffuse surface
vec3 shade(vec3 N, vec3 V, vec3 L, vec3 radiance, vec3 albedo, float metallic, float roughness)
{
    float NdotL = max(dot(N, L), 0.0);
    if (NdotL <= 0.0)
        return vec3(0.0);

    vec3 H = normalize(V + L);
    float NdotV = max(dot(N, V), 0.0001);
    float NdotH = max(dot(N, H), 0.0);

    float a = roughness * roughness;
    float a2 = a * a;
    float d = NdotH * NdotH * (a2 - 1.0) + 1.0;
    float D = a2 / (d * d);

    float k = (roughness + 1.0) * (roughness + 1.0) / 8.0;
    float G = NdotV / (NdotV * (1.0 - k) + k) * NdotL / (NdotL * (1.0 - k) + k);

    vec3 F0 = mix(vec3(0.04), albedo, metallic);
    vec3 F = F0 + (1.0 - F0) * pow(1.0 - max(dot(H, V), 0.0), 5.0);

    vec3 specular = D * G * F / (4.0 * NdotV * NdotL + 0.0001);
    vec3 diffuse = (1.0 - F) * (1.0 - metallic) * albedo;

    return (diffuse + specular) * radiance * NdotL;
}

float attenuate(float distance, float range)
{
    float falloff = clamp(1.0 - distance / max(range, 0.0001), 0.0, 1.0);
    return falloff * falloff;
}

float shadowVisibility(vec3 N, vec3 L)
{
    // Cascades split the view depth (negative z); beyond the last split nothing casts
    int cascadeIndex = NUM_CASCADES;
    for (int i = NUM_CASCADES - 1; i >= 0; i--)
    {
        if (viewPosition.z >= cascadeShadows[i].splitDistance)
            cascadeIndex = i;
    }
    if (cascadeIndex == NUM_CASCADES)
        return 1.0;

    vec4 lightPosition = cascadeShadows[cascadeIndex].projectionViewMatrix * worldPosition;
    vec3 coords = lightPosition.xyz / lightPosition.w * 0.5 + 0.5;
    if (coords.z > 1.0)
        return 1.0;

    float NdotL = clamp(dot(N, L), 0.05, 1.0);
    float bias = clamp(0.0004 * sqrt(1.0 - NdotL * NdotL) / NdotL, 0.0002, 0.003);

    // 3x3 percentage-closer filtering
    vec2 texelSize = 1.0 / vec2(textureSize(shadowMap, 0).xy);
    float visibility = 0.0;
    for (int x = -1; x <= 1; x++)
    {
        for (int y = -1; y <= 1; y++)
            visibility += texture(shadowMap, vec4(coords.xy + vec2(x, y) * texelSize, cascadeIndex, coords.z - bias));
    }

    return visibility / 9.0;
}

void main()
{
    vec4 albedo = texture(albedoMap, uv) * material.albedo;
    if (alphaClip && albedo.a < alphaClipThreshold)
        discard;

    float metallic = max(material.metallic, texture(metallicMap, uv).r);
    float roughness = clamp(material.roughness * texture(roughnessMap, uv).g, 0.05, 1.0);

    vec3 normal = normalize(viewNormal);
    vec3 N = normal;
    if (dot(viewTangent, viewTangent) > 0.0 && dot(viewBitangent, viewBitangent) > 0.0)
        N = normalize(mat3(normalize(viewTangent), normalize(viewBitangent), normal) * (texture(normalMap, uv).rgb * 2.0 - 1.0));
    vec3 V = normalize(-viewPosition);

    vec3 color = ambientLight.color * ambientLight.intensity * albedo.rgb;

    if (directionalLight.intensity > 0.0)
    {
        vec3 L = normalize(-directionalLight.direction);
        float light = 1.0;
        if (directionalLight.castShadow)
            light = mix(1.0, shadowVisibility(normal, L), directionalLight.shadowStrength);
        color += shade(N, V, L, directionalLight.color * directionalLight.intensity * light, albedo.rgb, metallic, roughness);
    }

    for (int i = 0; i < MAX_POINT_LIGHTS; i++)
    {
        if (pointLights[i].intensity <= 0.0)
            continue;

        vec3 toLight = pointLights[i].position - viewPosition;
        float attenuation = attenuate(length(toLight), pointLights[i].range);
        color += shade(N, V, normalize(toLight), pointLights[i].color * pointLights[i].intensity * attenuation, albedo.rgb, metallic, roughness);
    }

    for (int i = 0; i < MAX_SPOT_LIGHTS; i++)
    {
        if (spotLights[i].intensity <= 0.0)
            continue;

        vec3 toLight = spotLights[i].position - viewPosition;
        vec3 L = normalize(toLight);
        float theta = dot(-L, normalize(spotLights[i].direction));
        float cutOff = spotLights[i].cutOffAngle;
        float cone = clamp((theta - cutOff) * 10.0 / max(1.0 - cutOff, 0.0001), 0.0, 1.0);
        float attenuation = attenuate(length(toLight), spotLights[i].range) * cone;
        color += shade(N, V, L, spotLights[i].color * spotLights[i].intensity * attenuation, albedo.rgb, metallic, roughness);
    }

    if (fog.isActive)
    {
        float fogFactor = exp(-pow(fog.density * length(viewPosition), 2.0));
        color = mix(fog.color, color, clamp(fogFactor, 0.0, 1.0));
    }

    fragColor = vec4(color, albedo.a);
}
