/*
 * Creates one GL cube-map texture per cubemap asset and caches it by asset ID. loadCubemap returns
 * the cached Cubemap when there is one; otherwise it uploads the six face textures in GL face
 * order and sets linear filtering and edge clamping. A SaveAssetEvent for a cached ID deletes that
 * texture and removes it from the cache, so the next load builds a new one. cleanUp deletes every
 * cached texture.
 */
package dev.duplicat.lumix.render.cubemap;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.impl.CubemapAsset;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.event.impl.stage.SaveAssetEvent;

import java.util.HashMap;
import java.util.Map;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_WRAP_R;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X;

public class CubemapManager {

    private final Map<AssetID, Cubemap> cache = new HashMap<>();

    public CubemapManager() {
        // Core.instance and its event bus must exist when the manager is built; events for IDs not
        // in the cache have no effect.
        Core.instance.getEventBus().register(SaveAssetEvent.class, event -> {
            Cubemap cubemap = this.cache.remove(event.getAssetID());
            if (cubemap != null) {
                cubemap.cleanUp();
            }
        });
    }

    public Cubemap loadCubemap(CubemapAsset cubemapAsset) {
        if (cache.containsKey(cubemapAsset.getId())) {
            return cache.get(cubemapAsset.getId());
        }

        int textureId = glGenTextures();
        glBindTexture(GL_TEXTURE_CUBE_MAP, textureId);
        // Rows are read byte-packed, and this setting stays in the GL state after the method
        // returns.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1);

        // Face order of GL: +X, -X, +Y, -Y, +Z, -Z
        TextureAsset[] faces = {cubemapAsset.getRight(), cubemapAsset.getLeft(), cubemapAsset.getTop(),
                cubemapAsset.getBottom(), cubemapAsset.getFront(), cubemapAsset.getBack()};
        for (int i = 0; i < faces.length; i++) {
            TextureAsset face = faces[i];
            // A missing face, or one without data, is left unset, and the texture is still created
            // and cached.
            if (face == null || face.getData() == null) continue;

            face.decode();
            // GL numbers the six face targets consecutively, so face i goes to POSITIVE_X + i;
            // e.g. i = 3 (bottom) lands on NEGATIVE_Y.
            glTexImage2D(GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, GL_RGBA, face.getWidth(), face.getHeight(), 0, GL_RGBA, GL_UNSIGNED_BYTE, face.getDecoded());
        }

        glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        // Clamping on all three axes keeps sampling near a face edge from wrapping to the opposite
        // side.
        glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_CUBE_MAP, GL_TEXTURE_WRAP_R, GL_CLAMP_TO_EDGE);

        Cubemap cubemap = new Cubemap(textureId);
        cache.put(cubemapAsset.getId(), cubemap);
        return cubemap;
    }

    /**
     * Deletes the GL texture of each cached cubemap.
     */
    public void cleanUp() {
        for (Cubemap cubemap : this.cache.values()) {
            cubemap.cleanUp();
        }
    }
}
