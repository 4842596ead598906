/*
 * Item that may cast shadows and draws itself with a shadow shader program.
 */
package dev.duplicat.lumix.render.pass;

import dev.duplicat.lumix.render.shader.ShaderProgram;

public interface ShadowItem
{
    boolean isCastShadow();

    void executeShadow(ShaderProgram program);
}
