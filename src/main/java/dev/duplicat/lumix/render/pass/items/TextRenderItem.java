/*
 * Draws one text widget through the font shader program. It loads the font and binds it to texture
 * unit 0, then measures the string at the given size. From that measurement it works out an
 * aligned start position inside the widget's width and height, and the font renderer draws the
 * string there in the given colour. The resolved matrix is the widget transform this program
 * receives, in place of the image program's widgetMatrix.
 */
package dev.duplicat.lumix.render.pass.items;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.FontAsset;
import dev.duplicat.lumix.node.impl.Canvas;
import dev.duplicat.lumix.node.impl.ui.Alignment;
import dev.duplicat.lumix.render.font.Font;
import dev.duplicat.lumix.render.font.FontRenderer;
import dev.duplicat.lumix.render.pass.impl.WidgetPass;
import dev.duplicat.lumix.render.shader.ShaderProgram;

import java.awt.Color;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

import static org.lwjgl.opengl.GL13.GL_TEXTURE0;

public class TextRenderItem extends WidgetRenderItem {
    private final Matrix3x2f resolvedMatrix;
    private final String text;
    private final FontAsset fontAsset;
    private final float fontSize;
    private final Color color;
    private final Alignment horizontalAlignment;
    private final Alignment verticalAlignment;

    public TextRenderItem(Matrix3x2f resolvedMatrix, float width, float height, String text, FontAsset fontAsset, float fontSize, Color color, Alignment horizontalAlignment, Alignment verticalAlignment, Canvas.CanvasMode mode, Matrix4f canvasMatrix, float depth) {
        super(width, height, mode, canvasMatrix, depth);
        this.resolvedMatrix = resolvedMatrix;
        this.text = text;
        this.fontAsset = fontAsset;
        this.fontSize = fontSize;
        this.color = color;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }

    public String getText() {
        return text;
    }

    @Override
    public void execute(ShaderProgram shaderProgram) {
        shaderProgram.setUniform("resolvedMatrix", resolvedMatrix);
        FontRenderer fontRenderer = Core.instance.getFontRenderer();
        Font font = Core.instance.getFontManager().loadFont(fontAsset);
        font.bindTexture(GL_TEXTURE0);
        // Both measurements use the same font size as the later draw, so the alignment offsets
        // match the drawn text.
        float textWidth = fontRenderer.getStringWidth(font, text, fontSize);
        float textHeight = fontRenderer.getStringHeight(font, fontSize);
        // A null alignment puts the text at 0 on that axis; otherwise resolve receives the text
        // extent and the widget extent for that axis.
        float x = horizontalAlignment != null ? horizontalAlignment.resolve(textWidth, width) : 0;
        float y = verticalAlignment != null ? verticalAlignment.resolve(textHeight, height) : 0;
        fontRenderer.drawString(font, text, x, y, fontSize, color);
    }

    @Override
    public ShaderProgram getShaderProgram(WidgetPass widgetPass) {
        return widgetPass.getFontShaderProgram();
    }
}
