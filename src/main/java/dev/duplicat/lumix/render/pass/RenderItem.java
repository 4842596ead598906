/*
 * Drawable item that reports a queue value and depth, and draws itself with a given shader
 * program.
 */
package dev.duplicat.lumix.render.pass;

import dev.duplicat.lumix.render.shader.ShaderProgram;

public interface RenderItem
{
    int getRenderQueue();

    float getDepth();

    void execute(ShaderProgram program);
}
