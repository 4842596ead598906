#version 330 core

in vec4 color;
in vec2 uv;

out vec4 fragColor;

uniform sampler2D textureMap;

void main()
{
    fragColor = vec4(color.rgb, color.a * texture(textureMap, uv).r);
}
