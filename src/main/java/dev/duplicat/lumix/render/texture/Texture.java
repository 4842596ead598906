/*
 * Wraps an OpenGL 2D texture name. bindTexture activates the given unit enum and binds the texture
 * there, and cleanUp deletes it.
 */
package dev.duplicat.lumix.render.texture;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.glActiveTexture;

public class Texture {

    private final int textureId;

    public Texture(int textureId) {
        this.textureId = textureId;
    }

    public void bindTexture(int textureUnit) {
        glActiveTexture(textureUnit);
        glBindTexture(GL_TEXTURE_2D, textureId);
    }

    public void cleanUp() {
        glDeleteTextures(textureId);
    }
}
