package dev.duplicat.lumix.util;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.FontAsset;
import dev.duplicat.lumix.log.LogType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The font loading utility class.
 */
public class FontLoader {
    private FontLoader() {}
    
    /**
     * Attempts to load the font found at the given path as a {@link FontAsset}.
     * @param fontPath The font path
     * @return A font asset, or null
     */
    public static FontAsset loadFont(Path fontPath) {
        byte[] data;
        
        try {
            data = Files.readAllBytes(fontPath);
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to load font '" + fontPath + "'");
            return null;
        }
        
        // The asset path is the file path without its extension. For example, fonts/main.ttf
        // becomes fonts/main.
        FontAsset fontAsset = new FontAsset(fontPath.resolveSibling(PathUtil.removeExtension(fontPath)));
        fontAsset.setData(data);
        
        return fontAsset;
    }
}
