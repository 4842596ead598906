#version 330 core

layout (location = 0) in vec3 inPosition;
layout (location = 2) in vec2 inUV;

out vec2 uv;

uniform mat4 projectionMatrix;
uniform mat4 viewMatrix;
uniform mat4 canvasMatrix;
uniform mat3x2 widgetMatrix;

void main()
{
    vec2 position = widgetMatrix * vec3(inPosition.xy, 1.0);
    gl_Position = projectionMatrix * viewMatrix * canvasMatrix * vec4(position, 0.0, 1.0);
    uv = inUV;
}
