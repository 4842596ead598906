/*
 * Holds a baked font: the GL texture of its glyph atlas, the atlas side length, the pixel height
 * it was baked at, vertical metrics scaled to that height, and the per-glyph bake data.
 * FontManager creates it and FontRenderer reads it to place and size glyph quads. cleanUp deletes
 * the texture and frees the native glyph buffer.
 */
package dev.duplicat.lumix.render.font;

import org.lwjgl.stb.STBTTBakedChar;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.glActiveTexture;

public class Font {

    /**
     * Glyphs cover codes 32 to 126, the printable ASCII range: 32 + 95 - 1 = 126.
     */
    public static final int FIRST_CHAR = 32;
    public static final int CHAR_COUNT = 95;

    private final int textureId;
    private final int textureSize;
    private final int bakeSize;
    /**
     * Ascent and descent are in pixels at the bake size; ascent minus descent gives the line
     * height.
     */
    private final float ascent;
    private final float descent;
    private final STBTTBakedChar.Buffer charData;

    public Font(int textureId, int textureSize, int bakeSize, float ascent, float descent, STBTTBakedChar.Buffer charData) {
        this.textureId = textureId;
        this.textureSize = textureSize;
        this.bakeSize = bakeSize;
        this.ascent = ascent;
        this.descent = descent;
        this.charData = charData;
    }

    public void bindTexture(int unit) {
        glActiveTexture(unit);
        glBindTexture(GL_TEXTURE_2D, this.textureId);
    }

    public int getTextureSize() {
        return this.textureSize;
    }

    public int getBakeSize() {
        return this.bakeSize;
    }

    public float getAscent() {
        return this.ascent;
    }

    public float getDescent() {
        return this.descent;
    }

    public STBTTBakedChar.Buffer getCharData() {
        return this.charData;
    }

    public void cleanUp() {
        glDeleteTextures(this.textureId);
        this.charData.free();
    }
}
