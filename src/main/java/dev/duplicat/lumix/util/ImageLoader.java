package dev.duplicat.lumix.util;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.log.LogType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The image loading utility class.
 */
public class ImageLoader {
    private ImageLoader() {}
    
    /**
     * Attempts to load the image found at the given path as a {@link TextureAsset}.
     * @param imagePath The image path
     * @return A texture asset, or null
     */
    public static TextureAsset loadImage(Path imagePath) {
        byte[] data;
        
        try {
            data = Files.readAllBytes(imagePath);
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to load image '" + imagePath + "'");
            return null;
        }
        
        // The asset path is the file path without its extension. For example, textures/wall.png
        // becomes textures/wall.
        TextureAsset textureAsset = new TextureAsset(imagePath.resolveSibling(PathUtil.removeExtension(imagePath)));
        textureAsset.setData(data);
        
        return textureAsset;
    }
}
