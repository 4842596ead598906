#version 330 core

in vec3 direction;

out vec4 fragColor;

uniform samplerCube skyboxMap;

void main()
{
    fragColor = texture(skyboxMap, direction);
}
