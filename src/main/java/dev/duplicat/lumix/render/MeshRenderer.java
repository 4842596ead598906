/*
 * Draws one mesh as triangles by binding its vertex array, choosing indexed or plain drawing, then
 * unbinding.
 */
package dev.duplicat.lumix.render;

import dev.duplicat.lumix.render.mesh.Mesh;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL30.glBindVertexArray;

public class MeshRenderer
{
    public void render(Mesh mesh)
    {
        glBindVertexArray(mesh.getVaoId());

        // A count of zero or less means there are no indices, so vertices are drawn in order
        // instead.
        if (mesh.getIndexCount() > 0)
            glDrawElements(GL_TRIANGLES, mesh.getIndexCount(), GL_UNSIGNED_INT, 0L);
        else
            glDrawArrays(GL_TRIANGLES, 0, mesh.getVertexCount());

        glBindVertexArray(0);
    }
}
