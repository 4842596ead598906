/*
 * Mesh asset storing geometry as flat arrays together with the corners of its axis-aligned
 * bounding box. Both constructors store the arrays and vectors exactly as passed. The getters
 * return those same references, so changing a returned array or vector changes the asset itself.
 * All geometry fields are exported with visible set to false.
 */
package dev.duplicat.lumix.asset.impl;

import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.node.Export;

import java.nio.file.Path;

import org.joml.Vector3f;

public class MeshAsset extends Asset {

    @Export(visible = false) private float[] vertices;
    @Export(visible = false) private float[] normals;
    @Export(visible = false) private float[] uv;
    @Export(visible = false) private int[] indices;
    @Export(visible = false) private float[] bitangents;
    @Export(visible = false) private float[] tangents;
    @Export(visible = false) private Vector3f aabbMin;
    @Export(visible = false) private Vector3f aabbMax;

    public MeshAsset() {}

    /**
     * This constructor keeps a given ID, for example one read back from disk. The next constructor
     * is identical except that it generates a new ID.
     */
    public MeshAsset(AssetID id, Path path, float[] vertices, float[] normals, float[] uv, int[] indices, float[] bitangents, float[] tangents, Vector3f aabbMin, Vector3f aabbMax) {
        super(id, path);

        this.vertices = vertices;
        this.normals = normals;
        this.uv = uv;
        this.indices = indices;
        this.bitangents = bitangents;
        this.tangents = tangents;
        this.aabbMin = aabbMin;
        this.aabbMax = aabbMax;
    }

    public MeshAsset(Path path, float[] vertices, float[] normals, float[] uv, int[] indices, float[] bitangents, float[] tangents, Vector3f aabbMin, Vector3f aabbMax) {
        super(new AssetID(), path);

        this.vertices = vertices;
        this.normals = normals;
        this.uv = uv;
        this.indices = indices;
        this.bitangents = bitangents;
        this.tangents = tangents;
        this.aabbMin = aabbMin;
        this.aabbMax = aabbMax;
    }

    @Override
    public String getExtension() {
        return "xmesh";
    }

    /**
     * Returns the stored array itself, not a copy. The other getters behave the same way.
     */
    public float[] getVertices() {
        return vertices;
    }

    public float[] getNormals() {
        return normals;
    }

    public float[] getUV() {
        return uv;
    }

    public float[] getBitangents() {
        return bitangents;
    }

    public float[] getTangents() {
        return tangents;
    }

    public int[] getIndices() {
        return indices;
    }

    public Vector3f getAabbMin() {
        return aabbMin;
    }

    public Vector3f getAabbMax() {
        return aabbMax;
    }
}
