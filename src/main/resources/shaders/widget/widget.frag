#version 330 core

in vec2 uv;

out vec4 fragColor;

uniform sampler2D textureMap;
uniform vec4 tint;

void main()
{
    fragColor = texture(textureMap, uv) * tint;
}
