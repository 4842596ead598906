/*
 * Font asset holding raw font bytes plus a lazily built native copy of them. decode() allocates
 * and fills the native buffer once. cleanUp() frees that buffer, so decode must be called again
 * before getDecoded returns anything.
 */
package dev.duplicat.lumix.asset.impl;

import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.node.Export;

import java.nio.ByteBuffer;
import java.nio.file.Path;

import org.lwjgl.system.MemoryUtil;

public class FontAsset extends Asset {

    @Export(visible = false)
    private byte[] data;

    @Export private int bakeSize = 128;

    /**
     * Off-heap buffer owned by this asset. It is null before decode() and after cleanUp().
     */
    private ByteBuffer decoded;

    public FontAsset() {}

    public FontAsset(AssetID assetID, Path path) {
        super(assetID, path);
    }

    public FontAsset(Path path) {
        super(new AssetID(), path);
    }

    @Override
    public String getExtension() {
        return "xfont";
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public ByteBuffer getDecoded() {
        return decoded;
    }

    /**
     * The buffer is allocated with memAlloc, so it lives outside the Java heap and must be freed
     * explicitly. flip() sets the position to 0 and the limit to data.length: 4096 bytes of data
     * give a buffer readable over 0 to 4096. This call requires data to be non-null.
     */
    public void decode() {
        if (decoded != null)
            return;

        ByteBuffer fontBuffer = MemoryUtil.memAlloc(data.length);
        fontBuffer.put(data).flip();
        this.decoded = fontBuffer;
    }

    public int getBakeSize() {
        return bakeSize;
    }

    /**
     * The field is set to null after freeing so that a second cleanUp does not free the buffer
     * twice and decode can allocate again.
     */
    @Override
    public void cleanUp() {
        if (this.decoded != null) {
            MemoryUtil.memFree(this.decoded);
            this.decoded = null;
        }
    }
}
