#version 330 core

layout (location = 0) in vec3 inPosition;

out vec3 direction;

uniform mat4 projectionMatrix;
uniform mat4 viewMatrix;

void main()
{
    direction = inPosition;

    // Rotation only, drawn at the far plane
    vec4 position = projectionMatrix * mat4(mat3(viewMatrix)) * vec4(inPosition, 1.0);
    gl_Position = position.xyww;
}
