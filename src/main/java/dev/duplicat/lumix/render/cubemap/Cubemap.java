/*
 * Wraps an OpenGL cube-map texture name. bind activates the given texture unit and binds the cube
 * map there, and cleanUp deletes the texture.
 */
package dev.duplicat.lumix.render.cubemap;

import static org.lwjgl.opengl.GL11.glBindTexture;
import static org.lwjgl.opengl.GL11.glDeleteTextures;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP;
import static org.lwjgl.opengl.GL13.glActiveTexture;

public class Cubemap {

    private final int textureId;

    public Cubemap(int textureId) {
        this.textureId = textureId;
    }

    /**
     * textureUnit is the GL unit enum, such as GL_TEXTURE0, not a plain index.
     */
    public void bind(int textureUnit) {
        glActiveTexture(textureUnit);
        glBindTexture(GL_TEXTURE_CUBE_MAP, textureId);
    }

    public void cleanUp() {
        glDeleteTextures(textureId);
    }
}
