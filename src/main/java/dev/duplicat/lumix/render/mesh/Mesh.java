/*
 * Holds the OpenGL handles and element counts for one uploaded mesh, and frees its vertex array
 * and every buffer in vboIds when cleanUp is called.
 */
package dev.duplicat.lumix.render.mesh;

import java.util.List;

import org.lwjgl.opengl.GL30;

public class Mesh
{
    private final int vaoId;
    /**
     * Callers compute this as the number of position floats divided by three.
     */
    private final int vertexCount;
    /**
     * Zero for meshes built without an index buffer.
     */
    private final int indexCount;
    private final List<Integer> vboIds;
    private int instanceVbo = -1;

    public Mesh(int vaoId, int vertexCount, int indexCount, List<Integer> vboIds)
    {
        this.vaoId = vaoId;
        this.vertexCount = vertexCount;
        this.indexCount = indexCount;
        this.vboIds = vboIds;
    }

    public int getVaoId()
    {
        return this.vaoId;
    }

    public int getVertexCount()
    {
        return this.vertexCount;
    }

    public List<Integer> getVboIds()
    {
        return this.vboIds;
    }

    public int getInstanceVbo()
    {
        return instanceVbo;
    }

    public int getIndexCount()
    {
        return indexCount;
    }

    public void cleanUp()
    {
        // After this the ids are deleted on the GL side, so the mesh must not be bound or drawn
        // again.
        GL30.glDeleteVertexArrays(vaoId);
        for (int vboId : vboIds)
            GL30.glDeleteBuffers(vboId);
    }
}
