#version 330 core

layout (location = 0) in vec3 inPosition;
layout (location = 1) in vec3 inNormal;
layout (location = 2) in vec2 inUV;
layout (location = 3) in vec3 inBitangent;
layout (location = 4) in vec3 inTangent;

out vec3 viewPosition;
out vec4 worldPosition;
out vec2 uv;
out vec3 viewNormal;
out vec3 viewTangent;
out vec3 viewBitangent;

uniform mat4 projectionMatrix;
uniform mat4 viewMatrix;
uniform mat4 modelMatrix;

void main()
{
    mat4 modelViewMatrix = viewMatrix * modelMatrix;
    mat3 normalMatrix = transpose(inverse(mat3(modelViewMatrix)));

    worldPosition = modelMatrix * vec4(inPosition, 1.0);
    vec4 position = viewMatrix * worldPosition;
    viewPosition = position.xyz;
    uv = inUV;
    viewNormal = normalize(normalMatrix * inNormal);
    viewTangent = mat3(modelViewMatrix) * inTangent;
    viewBitangent = mat3(modelViewMatrix) * inBitangent;

    gl_Position = projectionMatrix * position;
}
