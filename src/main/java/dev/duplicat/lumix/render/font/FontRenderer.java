/*
 * Batches glyph quads into one dynamic vertex buffer and draws them as triangles. init creates the
 * vertex array, a GPU buffer sized for maxQuads quads and a native float buffer of the same size;
 * it must run before any draw. drawString asks STB for each glyph's atlas quad, scales it from the
 * bake size to the requested size and appends six vertices. It flushes whenever the buffer is full
 * and once more at the end. The width and height helpers use the same scaling; drawString binds no
 * texture or shader.
 */
package dev.duplicat.lumix.render.font;

import dev.duplicat.lumix.util.ColorUtil;

import java.awt.Color;
import java.nio.FloatBuffer;

import org.joml.Vector4f;
import org.lwjgl.stb.STBTTAlignedQuad;
import org.lwjgl.stb.STBTTBakedChar;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;
import static org.lwjgl.stb.STBTruetype.stbtt_GetBakedQuad;

public class FontRenderer {

    // position (2), colour (4), uv (2)
    private static final int VERTEX_FLOATS = 8;

    private final int maxQuads;
    private int vaoId;
    private int vboId;
    private FloatBuffer vertices;

    public FontRenderer(int maxQuads) {
        this.maxQuads = maxQuads;
    }

    public void init() {
        this.vaoId = glGenVertexArrays();
        glBindVertexArray(this.vaoId);
        this.vboId = glGenBuffers();
        glBindBuffer(GL_ARRAY_BUFFER, this.vboId);
        // GPU storage for maxQuads quads of six 8-float vertices; e.g. 1000 quads take 1000 * 6 *
        // 8 * 4 = 192000 bytes.
        glBufferData(GL_ARRAY_BUFFER, (long) this.maxQuads * 6 * VERTEX_FLOATS * Float.BYTES, GL_DYNAMIC_DRAW);
        int stride = VERTEX_FLOATS * Float.BYTES;
        // Attribute 0 is the position at offset 0, attribute 1 the colour at 8 bytes and attribute
        // 2 the uv at 24 bytes, all with a 32-byte stride.
        glVertexAttribPointer(0, 2, GL_FLOAT, false, stride, 0L);
        glEnableVertexAttribArray(0);
        glVertexAttribPointer(1, 4, GL_FLOAT, false, stride, 2L * Float.BYTES);
        glEnableVertexAttribArray(1);
        glVertexAttribPointer(2, 2, GL_FLOAT, false, stride, 6L * Float.BYTES);
        glEnableVertexAttribArray(2);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glBindVertexArray(0);
        // CPU-side staging buffer holding the same float count, freed in cleanUp.
        this.vertices = MemoryUtil.memAllocFloat(this.maxQuads * 6 * VERTEX_FLOATS);
    }

    public float getStringWidth(Font font, String text, float size) {
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Characters outside 32..126 add no width, just as drawString skips them.
            int glyph = text.charAt(i) - Font.FIRST_CHAR;
            if (glyph >= 0 && glyph < Font.CHAR_COUNT) {
                width += font.getCharData().get(glyph).xadvance();
            }
        }
        // Advances are in bake-size pixels; e.g. a 20-pixel advance at bake size 32, drawn at size
        // 16, gives 10.
        return width * size / font.getBakeSize();
    }

    public float getStringHeight(Font font, float size) {
        // Line height at the requested size: ascent minus descent, rescaled from the bake size.
        return (font.getAscent() - font.getDescent()) * size / font.getBakeSize();
    }

    // Draws the text with its top-left corner at (x, y), y pointing down
    public void drawString(Font font, String text, float x, float y, float size, Color color) {
        float scale = size / font.getBakeSize();
        Vector4f rgba = ColorUtil.toVector4(color);
        STBTTBakedChar.Buffer charData = font.getCharData();

        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer penX = stack.floats(0);
            // The pen starts one ascent down, so y marks the top of the line rather than the
            // baseline.
            FloatBuffer penY = stack.floats(font.getAscent());
            STBTTAlignedQuad quad = STBTTAlignedQuad.malloc(stack);

            for (int i = 0; i < text.length(); i++) {
                int glyph = text.charAt(i) - Font.FIRST_CHAR;
                if (glyph < 0 || glyph >= Font.CHAR_COUNT) {
                    continue;
                }
                // The final true selects the OpenGL fill rule; the call also moves penX on by the
                // glyph's advance.
                stbtt_GetBakedQuad(charData, font.getTextureSize(), font.getTextureSize(), glyph, penX, penY, quad, true);
                // Vertices are always added 48 floats at a time and the buffer holds whole quads,
                // so it is either full or has room for another glyph.
                if (!this.vertices.hasRemaining()) {
                    flush();
                }
                // Quad corners are in bake pixels relative to the pen origin, so they are scaled
                // first and then offset by (x, y).
                float x0 = x + quad.x0() * scale, y0 = y + quad.y0() * scale;
                float x1 = x + quad.x1() * scale, y1 = y + quad.y1() * scale;
                // Two triangles per glyph: top-left, top-right, bottom-right, then top-left,
                // bottom-right, bottom-left.
                putVertex(x0, y0, rgba, quad.s0(), quad.t0());
                putVertex(x1, y0, rgba, quad.s1(), quad.t0());
                putVertex(x1, y1, rgba, quad.s1(), quad.t1());
                putVertex(x0, y0, rgba, quad.s0(), quad.t0());
                putVertex(x1, y1, rgba, quad.s1(), quad.t1());
                putVertex(x0, y1, rgba, quad.s0(), quad.t1());
            }
        }
        flush();
    }

    private void putVertex(float x, float y, Vector4f rgba, float u, float v) {
        this.vertices.put(x).put(y).put(rgba.x).put(rgba.y).put(rgba.z).put(rgba.w).put(u).put(v);
    }

    private void flush() {
        // Number of vertices written so far, at 8 floats each.
        int count = this.vertices.position() / VERTEX_FLOATS;
        if (count == 0) {
            return;
        }
        // flip sets the limit to what was written, so glBufferSubData uploads only those floats,
        // starting at offset 0.
        this.vertices.flip();
        glBindVertexArray(this.vaoId);
        glBindBuffer(GL_ARRAY_BUFFER, this.vboId);
        glBufferSubData(GL_ARRAY_BUFFER, 0, this.vertices);
        glDrawArrays(GL_TRIANGLES, 0, count);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glBindVertexArray(0);
        // clear resets the position, so the next batch overwrites from the start.
        this.vertices.clear();
    }

    public void cleanUp() {
        glDeleteBuffers(this.vboId);
        glDeleteVertexArrays(this.vaoId);
        MemoryUtil.memFree(this.vertices);
    }
}
