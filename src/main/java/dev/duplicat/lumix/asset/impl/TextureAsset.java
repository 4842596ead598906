/*
 * Holds an encoded image's bytes, its draw mode and four slice values, and turns the bytes into
 * RGBA pixels on demand. decode runs the bytes through STB once and caches the pixels with their
 * width and height for the getters. cleanUp frees that pixel memory, after which decode will
 * decode again from data.
 */
package dev.duplicat.lumix.asset.impl;

import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.annotations.Depend;
import dev.duplicat.lumix.node.annotations.Range;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;

import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class TextureAsset extends Asset {
    @Export(visible = false)
    private byte[] data;

    public enum TextureMode {
        NORMAL, NINE_SLICE
    }

    @Export
    private TextureMode mode = TextureMode.NORMAL;

    @Export
    @Range
    @Depend(field = "mode", value = "NINE_SLICE")
    private float sliceLeft;

    @Export
    @Range
    @Depend(field = "mode", value = "NINE_SLICE")
    private float sliceTop;

    @Export
    @Range
    @Depend(field = "mode", value = "NINE_SLICE")
    private float sliceRight;

    @Export
    @Range
    @Depend(field = "mode", value = "NINE_SLICE")
    private float sliceBottom;

    /**
     * Zero until a decode succeeds; cleanUp leaves them at their last values.
     */
    private int width, height;
    /**
     * Pixel memory owned by STB, not the Java heap; null means not decoded, and it must be
     * released through cleanUp.
     */
    private ByteBuffer decoded;

    public TextureAsset() {}

    public TextureAsset(AssetID id, Path path) {
        super(id, path);
    }

    public TextureAsset(Path path) {
        super(new AssetID(), path);
    }

    @Override
    public String getExtension() {
        return "xtex";
    }

    public void decode() {
        if (this.decoded != null) return;

        // STB reads from a direct buffer, so the array is copied off-heap; flip sets the limit to
        // the byte count so STB sees exactly the image bytes.
        ByteBuffer imageBuffer = MemoryUtil.memAlloc(this.data.length);
        imageBuffer.put(this.data).flip();

        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer w       = stack.mallocInt(1);
            IntBuffer h       = stack.mallocInt(1);
            IntBuffer channels = stack.mallocInt(1);

            // always decode to 4 channels (RGBA)
            ByteBuffer pixels = STBImage.stbi_load_from_memory(imageBuffer, w, h, channels, STBImage.STBI_rgb_alpha);
            // On failure no field changes, so decoded stays null and a later call tries again.
            if (pixels == null) {
                return;
            }

            this.width = w.get();
            this.height = h.get();
            // Four bytes per pixel, so a 2 by 3 image gives 24 bytes.
            this.decoded = pixels;
        } finally {
            // Only the copy of the encoded bytes is freed here; the decoded pixels live on until
            // cleanUp.
            MemoryUtil.memFree(imageBuffer);
        }
    }

    public ByteBuffer getDecoded() {
        return this.decoded;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public TextureMode getMode() {
        return mode;
    }

    public float getSliceLeft() {
        return sliceLeft;
    }

    public float getSliceTop() {
        return sliceTop;
    }

    public float getSliceRight() {
        return sliceRight;
    }

    public float getSliceBottom() {
        return sliceBottom;
    }

    @Override
    public void cleanUp() {
        // The null check makes a repeated call do nothing, and clearing the field lets decode run
        // again.
        if (this.decoded != null) {
            STBImage.stbi_image_free(this.decoded);
            this.decoded = null;
        }
    }
}
