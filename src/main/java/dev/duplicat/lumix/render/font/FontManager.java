/*
 * Turns font assets into Font objects with a GL atlas texture, caching one per asset ID. On a
 * cache miss it decodes the asset and bakes the glyphs into a square bitmap that doubles in size
 * until they fit. It then uploads the bitmap as a single red-channel texture and reads ascent and
 * descent scaled to the bake size. cleanUp releases every cached font and empties the cache.
 */
package dev.duplicat.lumix.render.font;

import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.impl.FontAsset;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.stb.STBTTBakedChar;
import org.lwjgl.stb.STBTTFontinfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE;
import static org.lwjgl.opengl.GL30.GL_R8;
import static org.lwjgl.stb.STBTruetype.*;

public class FontManager {

    private final Map<AssetID, Font> cache = new HashMap<>();

    // Bakes the font's printable ASCII glyphs at its bake size into a one-channel atlas, once per asset
    public Font loadFont(FontAsset fontAsset) {
        Font font = this.cache.get(fontAsset.getId());
        if (font != null) {
            return font;
        }

        fontAsset.decode();
        ByteBuffer data = fontAsset.getDecoded();
        int bakeSize = fontAsset.getBakeSize();
        // Native buffer handed to the returned Font, which frees it in its cleanUp.
        STBTTBakedChar.Buffer charData = STBTTBakedChar.malloc(Font.CHAR_COUNT);

        int size = 128;
        ByteBuffer bitmap = MemoryUtil.memAlloc(size * size);
        // The bake returns a value of zero or less when the glyphs do not fit, so the side doubles
        // from 128 (128, 256, 512, ...). Once the size reaches 8192 the loop stops and the last
        // bake is kept.
        while (stbtt_BakeFontBitmap(data, bakeSize, bitmap, size, size, Font.FIRST_CHAR, charData) <= 0 && size < 8192) {
            size *= 2;
            // memRealloc may move the block, so the returned buffer replaces the old reference.
            bitmap = MemoryUtil.memRealloc(bitmap, size * size);
        }

        int textureId = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, textureId);
        // Alignment 1 matches the one-byte-per-pixel rows of the bitmap.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_R8, size, size, 0, GL_RED, GL_UNSIGNED_BYTE, bitmap);
        // glTexImage2D has copied the pixels, so the bitmap can be freed right away.
        MemoryUtil.memFree(bitmap);

        try (MemoryStack stack = MemoryStack.stackPush()) {
            STBTTFontinfo info = STBTTFontinfo.malloc(stack);
            stbtt_InitFont(info, data);
            IntBuffer ascent = stack.mallocInt(1);
            IntBuffer descent = stack.mallocInt(1);
            IntBuffer lineGap = stack.mallocInt(1);
            stbtt_GetFontVMetrics(info, ascent, descent, lineGap);
            // This scale maps font units to pixels, so ascent and descent match the height the
            // glyphs were baked at.
            float scale = stbtt_ScaleForPixelHeight(info, bakeSize);
            font = new Font(textureId, size, bakeSize, ascent.get(0) * scale, descent.get(0) * scale, charData);
        }

        this.cache.put(fontAsset.getId(), font);
        return font;
    }

    public void cleanUp() {
        for (Font font : this.cache.values()) {
            font.cleanUp();
        }
        this.cache.clear();
    }
}
