/*
 * Uploads vertex data to OpenGL as a vertex array with one buffer per attribute and wraps the
 * result in a Mesh. Asset meshes are cached by asset id in separate static and dynamic maps, and
 * nine-slice quads are cached by their parameters. Attribute locations are fixed: 0 positions, 1
 * normals, 2 UVs, 3 bitangents, 4 tangents. init must run with a current GL context before the
 * cube and quad getters or cleanUp are used, and cleanUp releases everything the manager created.
 */
package dev.duplicat.lumix.render.mesh;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.event.impl.stage.SaveAssetEvent;
import dev.duplicat.lumix.render.Primitives;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

public class MeshManager
{
    /**
     * Entries here are evicted and freed when their asset is saved, so the next load rebuilds them
     * from current data.
     */
    private final Map<AssetID, Mesh> dynamicCache = new HashMap<>();
    /**
     * Entries here stay until cleanUp.
     */
    private final Map<AssetID, Mesh> staticCache = new HashMap<>();
    /**
     * Keyed by Objects.hash of the six nine-slice parameters, so calls with identical parameters
     * share one mesh.
     */
    private final Map<Integer, Mesh> nineSliceCache = new HashMap<>();

    /**
     * Null until init runs.
     */
    private Mesh cubeMesh;
    private Mesh quadMesh;

    public MeshManager()
    {
        // Removing the entry and deleting its GL objects forces the next loadMesh(asset, false) to
        // upload again; static entries are left untouched.
        Core.instance.getEventBus().register(SaveAssetEvent.class, e -> {
            final Mesh mesh = this.dynamicCache.remove(e.getAssetID());
            if (mesh != null)
                mesh.cleanUp();
        });
    }

    public void init()
    {
        // Initialize the cube mesh
        this.cubeMesh = loadMesh(Primitives.getCube());

        // Initialize the quad mesh
        final float[][] quad = Primitives.getQuad();
        // quad[0] holds positions and quad[1] holds UVs.
        this.quadMesh = loadMesh(quad[0], quad[1]);
    }

    public Mesh getCubeMesh()
    {
        return cubeMesh;
    }

    public Mesh getQuadMesh()
    {
        return quadMesh;
    }

    public Mesh loadNineSliceQuadMesh(float aspectX, float aspectY, float sliceLeft, float sliceTop, float sliceRight, float sliceBottom)
    {
        // For example, two calls with the same aspect and slice values produce the same key and
        // get back the same Mesh.
        final int key = Objects.hash(aspectX, aspectY, sliceLeft, sliceTop, sliceRight, sliceBottom);

        // Check if already cached
        if (this.nineSliceCache.containsKey(key))
            return this.nineSliceCache.get(key);

        // If not, create and cache a new mesh
        final float[][] nineSlice = Primitives.getNineSliceQuad(aspectX, aspectY, sliceLeft, sliceTop, sliceRight, sliceBottom);
        // nineSlice[0] holds positions and nineSlice[1] holds UVs.
        final Mesh nineSliceMesh = loadMesh(nineSlice[0], nineSlice[1]);
        this.nineSliceCache.put(key, nineSliceMesh);
        return nineSliceMesh;
    }

    private Map<AssetID, Mesh> getCache(boolean isStatic)
    {
        return isStatic ? this.staticCache : this.dynamicCache;
    }

    // Load a simple mesh (positions + UVs)
    public Mesh loadMesh(float[] vertices, float[] uvs)
    {
        // The VAO is bound first so that the attribute pointer and enable calls below are recorded
        // into it.
        final int vaoID = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vaoID);

        List<Integer> vboIds = new ArrayList<>();

        // VBO for positions
        int vboID = GL15.glGenBuffers();
        vboIds.add(vboID);
        // LWJGL needs off-heap buffers for GL calls; this one is freed once glBufferData has
        // copied the data.
        final FloatBuffer vertexBuffer = MemoryUtil.memAllocFloat(vertices.length);
        vertexBuffer.put(vertices).flip();
        GL30.glBindBuffer(GL20.GL_ARRAY_BUFFER, vboID);
        GL15.glBufferData(GL20.GL_ARRAY_BUFFER, vertexBuffer, GL15.GL_STATIC_DRAW);
        // Location 0 reads three tightly packed floats per vertex from the buffer currently bound
        // to GL_ARRAY_BUFFER, which is why the bind comes first.
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(0);

        // VBO for UVs
        vboID = GL15.glGenBuffers();
        vboIds.add(vboID);
        final FloatBuffer uvBuffer = MemoryUtil.memAllocFloat(uvs.length);
        uvBuffer.put(uvs).flip();
        GL30.glBindBuffer(GL20.GL_ARRAY_BUFFER, vboID);
        GL30.glBufferData(GL20.GL_ARRAY_BUFFER, uvBuffer, GL15.GL_STATIC_DRAW);
        // UVs use location 2 with two floats per vertex, the same slot the asset path uses.
        GL20.glVertexAttribPointer(2, 2, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(2);

        // The VAO keeps the buffer references set by glVertexAttribPointer, so unbinding here does
        // not detach them.
        GL15.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        GL30.glBindVertexArray(0);

        // For example, 18 position floats give 6 vertices; the index count is 0 because no element
        // buffer exists.
        Mesh mesh = new Mesh(vaoID, vertices.length / 3, 0, vboIds);
        // glBufferData has already copied the data to the GPU, so the native buffers can be
        // released.
        MemoryUtil.memFree(vertexBuffer);
        MemoryUtil.memFree(uvBuffer);

        return mesh;
    }

    // Load a simple mesh (positions only)
    public Mesh loadMesh(float[] vertices)
    {
        // Same steps as the UV variant, but only attribute 0 is set up.
        final int vaoID = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vaoID);

        List<Integer> vboIds = new ArrayList<>();

        // VBO for positions
        int vboID = GL15.glGenBuffers();
        vboIds.add(vboID);
        final FloatBuffer vertexBuffer = MemoryUtil.memAllocFloat(vertices.length);
        vertexBuffer.put(vertices).flip();
        GL30.glBindBuffer(GL20.GL_ARRAY_BUFFER, vboID);
        GL15.glBufferData(GL20.GL_ARRAY_BUFFER, vertexBuffer, GL15.GL_STATIC_DRAW);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(0);

        GL15.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);

        GL30.glBindVertexArray(0);

        Mesh mesh = new Mesh(vaoID, vertices.length / 3, 0, vboIds);
        MemoryUtil.memFree(vertexBuffer);

        return mesh;
    }

    public Mesh loadMesh(MeshAsset meshAsset, boolean isStatic)
    {
        Map<AssetID, Mesh> cache = getCache(isStatic);

        // A cached mesh is returned as is, even if the asset data has changed since it was
        // uploaded.
        if (cache.containsKey(meshAsset.getId()))
            return cache.get(meshAsset.getId());

        int vaoID = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vaoID);

        List<Integer> vboIds = new ArrayList<>();

        // Positions
        int vboID = GL15.glGenBuffers();
        vboIds.add(vboID);
        FloatBuffer vertexBuffer = MemoryUtil.memAllocFloat(meshAsset.getVertices().length);
        vertexBuffer.put(meshAsset.getVertices()).flip();
        GL30.glBindBuffer(GL20.GL_ARRAY_BUFFER, vboID);
        GL15.glBufferData(GL20.GL_ARRAY_BUFFER, vertexBuffer, GL15.GL_STATIC_DRAW);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(0);

        // Normals
        vboID = GL15.glGenBuffers();
        vboIds.add(vboID);
        FloatBuffer normalsBuffer = MemoryUtil.memAllocFloat(meshAsset.getNormals().length);
        normalsBuffer.put(meshAsset.getNormals()).flip();
        GL30.glBindBuffer(GL20.GL_ARRAY_BUFFER, vboID);
        GL15.glBufferData(GL20.GL_ARRAY_BUFFER, normalsBuffer, GL15.GL_STATIC_DRAW);
        // Normals go to location 1, three floats each.
        GL20.glVertexAttribPointer(1, 3, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(1);

        // UV
        vboID = GL15.glGenBuffers();
        vboIds.add(vboID);
        FloatBuffer uvBuffer = MemoryUtil.memAllocFloat(meshAsset.getUV().length);
        uvBuffer.put(meshAsset.getUV()).flip();
        GL30.glBindBuffer(GL20.GL_ARRAY_BUFFER, vboID);
        GL30.glBufferData(GL20.GL_ARRAY_BUFFER, uvBuffer, GL15.GL_STATIC_DRAW);
        GL20.glVertexAttribPointer(2, 2, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(2);

        // Bitangent
        vboID = GL15.glGenBuffers();
        vboIds.add(vboID);
        FloatBuffer bitangentsBuffer = MemoryUtil.memAllocFloat(meshAsset.getBitangents().length);
        bitangentsBuffer.put(meshAsset.getBitangents()).flip();
        GL30.glBindBuffer(GL20.GL_ARRAY_BUFFER, vboID);
        GL30.glBufferData(GL20.GL_ARRAY_BUFFER, bitangentsBuffer, GL15.GL_STATIC_DRAW);
        // Bitangents use location 3 and tangents use location 4, three floats each.
        GL20.glVertexAttribPointer(3, 3, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(3);

        // Tangent
        vboID = GL15.glGenBuffers();
        vboIds.add(vboID);
        FloatBuffer tangentsBuffer = MemoryUtil.memAllocFloat(meshAsset.getTangents().length);
        tangentsBuffer.put(meshAsset.getTangents()).flip();
        GL30.glBindBuffer(GL20.GL_ARRAY_BUFFER, vboID);
        GL30.glBufferData(GL20.GL_ARRAY_BUFFER, tangentsBuffer, GL15.GL_STATIC_DRAW);
        GL20.glVertexAttribPointer(4, 3, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(4);

        // Indices
        vboID = GL15.glGenBuffers();
        vboIds.add(vboID);
        IntBuffer indexBuffer = MemoryUtil.memAllocInt(meshAsset.getIndices().length);
        indexBuffer.put(meshAsset.getIndices()).flip();
        // Binding the element buffer while the VAO is bound stores it in the VAO, so drawing needs
        // only the VAO bound.
        GL30.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, vboID);
        GL30.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer, GL15.GL_STATIC_DRAW);

        // Only the array buffer is unbound; unbinding the element buffer while the VAO is still
        // bound would remove it from the VAO.
        GL15.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        GL30.glBindVertexArray(0);

        // Vertex count is position floats divided by three; index count is the raw number of
        // indices.
        Mesh mesh = new Mesh(vaoID, meshAsset.getVertices().length / 3, meshAsset.getIndices().length, vboIds);
        // The mesh is cached before the temporary buffers are freed; the GL objects it refers to
        // are unaffected by those frees.
        cache.put(meshAsset.getId(), mesh);

        MemoryUtil.memFree(vertexBuffer);
        MemoryUtil.memFree(normalsBuffer);
        MemoryUtil.memFree(uvBuffer);
        MemoryUtil.memFree(bitangentsBuffer);
        MemoryUtil.memFree(tangentsBuffer);
        MemoryUtil.memFree(indexBuffer);

        return mesh;
    }

    public void cleanUp()
    {
        // cubeMesh and quadMesh are dereferenced directly, so init must have run before this.
        this.cubeMesh.cleanUp();
        this.quadMesh.cleanUp();
        for (Mesh mesh : this.dynamicCache.values())
            mesh.cleanUp();
        for (Mesh mesh : this.staticCache.values())
            mesh.cleanUp();
        for (Mesh nineSliceMesh : this.nineSliceCache.values())
            nineSliceMesh.cleanUp();
    }
}
