/*
 * Stores the settings for drawing a string: the text, a font asset reference, size, color, and
 * horizontal and vertical alignment within the widget's box. These are exposed read-only through
 * getters, and both alignments default to CENTER.
 */
package dev.duplicat.lumix.node.impl.ui;

import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.FontAsset;
import dev.duplicat.lumix.node.Export;

import java.awt.Color;

public class Text extends Widget {
    @Export
    private String text = "New Text";
    @Export
    private AssetReference<FontAsset> fontAsset;
    @Export
    private float fontSize = 20f;
    @Export
    private Color color =  Color.WHITE;
    @Export
    private Alignment horizontalAlignment = Alignment.CENTER;
    @Export
    private Alignment verticalAlignment = Alignment.CENTER;

    public String getText() {
        return text;
    }

    public FontAsset getFontAsset() {
        // Returns null when no font reference is set; otherwise the asset is resolved through the
        // reference.
        return fontAsset != null ? fontAsset.get() : null;
    }

    public float getFontSize() {
        return fontSize;
    }

    public Color getColor() {
        return color;
    }

    public Alignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public Alignment getVerticalAlignment() {
        return verticalAlignment;
    }
}
