#version 330 core

layout (location = 0) in vec2 inPosition;
layout (location = 1) in vec4 inColor;
layout (location = 2) in vec2 inUV;

out vec4 color;
out vec2 uv;

uniform mat4 projectionMatrix;
uniform mat4 viewMatrix;
uniform mat4 canvasMatrix;
uniform mat3x2 resolvedMatrix;

void main()
{
    vec2 position = resolvedMatrix * vec3(inPosition, 1.0);
    gl_Position = projectionMatrix * viewMatrix * canvasMatrix * vec4(position, 0.0, 1.0);
    color = inColor;
    uv = inUV;
}
