#version 330 core

layout (location = 0) in vec3 inPosition;
layout (location = 2) in vec2 inUV;

out vec2 uv;

uniform mat4 projectionViewMatrix;
uniform mat4 modelMatrix;

void main()
{
    uv = inUV;
    gl_Position = projectionViewMatrix * modelMatrix * vec4(inPosition, 1.0);
}
