/*
 * Turns texture assets into OpenGL textures, caching each one by asset id. It also holds four 1x1
 * fallback textures that init() creates, which needs a current GL context. loadTexture returns the
 * cached texture, or decodes and uploads the asset on a miss. A SaveAssetEvent evicts that asset's
 * entry and deletes its GL texture, so the next load picks up the saved data.
 */
package dev.duplicat.lumix.render.texture;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.event.impl.stage.SaveAssetEvent;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.system.MemoryStack;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL30.*;

public class TextureManager {

    private final Map<AssetID, Texture> cache = new HashMap<>();
    private Texture whiteTexture;
    private Texture normalTexture;
    private Texture blackTexture;
    private Texture invalidTexture;

    public TextureManager() {
        // Removing the entry before calling cleanUp means no caller is handed a deleted texture by
        // a later loadTexture.
        Core.instance.getEventBus().register(SaveAssetEvent.class, event -> {
            Texture texture = this.cache.remove(event.getAssetID());
            if (texture != null) {
                texture.cleanUp();
            }
        });
    }

    public void init() {
        this.whiteTexture = createDefaultTexture(new Color(255, 255, 255, 255));
        // The default normal is (128,128,255). Mapping [0,255] to [-1,1] gives about (0.004,
        // 0.004, 1), a flat normal pointing along +Z.
        this.normalTexture = createDefaultTexture(new Color(128, 128, 255, 255));
        this.blackTexture = createDefaultTexture(new Color(0, 0, 0, 255));
        // Magenta stands out on screen, so a texture that failed to resolve is easy to spot.
        this.invalidTexture = createDefaultTexture(new Color(255, 0, 255, 255));
    }

    private Texture createDefaultTexture(Color color) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Holds 4 bytes in RGBA order. flip() sets the limit to 4 so the upload reads exactly
            // one pixel. Casting 255 to byte gives -1, but the unsigned bits are unchanged.
            ByteBuffer data = stack.malloc(4);
            data.put((byte) color.getRed()).put((byte) color.getGreen())
                    .put((byte) color.getBlue()).put((byte) color.getAlpha()).flip();
            return generateTexture(1, 1, data);
        }
    }

    public Texture loadTexture(TextureAsset textureAsset, Texture defaultTexture) {
        // A missing asset or missing data returns the caller's fallback, and that fallback is not
        // cached.
        if (textureAsset == null || textureAsset.getData() == null) {
            return defaultTexture;
        }

        if (cache.containsKey(textureAsset.getId())) {
            return cache.get(textureAsset.getId());
        }

        // The asset is decoded only on a cache miss. It must give width*height*4 RGBA bytes for
        // the upload below.
        textureAsset.decode();

        Texture texture = generateTexture(textureAsset.getWidth(),
                textureAsset.getHeight(), textureAsset.getDecoded());

        cache.put(textureAsset.getId(), texture);

        return texture;
    }

    private Texture generateTexture(int width, int height, ByteBuffer data) {
        int textureId = glGenTextures();

        glBindTexture(GL_TEXTURE_2D, textureId);
        // Rows are read tightly packed, with no row padding.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1);

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, data);

        // Mipmap levels are built from level 0 after the upload, so this must follow glTexImage2D.
        glGenerateMipmap(GL_TEXTURE_2D);

        return new Texture(textureId);
    }

    public Texture getDefaultAlbedo() {
        return this.whiteTexture;
    }

    public Texture getDefaultMetallic() {
        return this.blackTexture;
    }

    public Texture getDefaultRoughness() {
        return this.whiteTexture;
    }

    public Texture getDefaultNormal() {
        return this.normalTexture;
    }

    public Texture getInvalidTexture() {
        return this.invalidTexture;
    }

    public void cleanUp() {
        for (Texture texture : this.cache.values()) {
            texture.cleanUp();
        }
    }
}
