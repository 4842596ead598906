/*
 * Manages a depth-only framebuffer whose depth attachment is one layer of a 2D array texture, with
 * one layer per shadow cascade. Call init() first. For each cascade, call bind(), then
 * bindLayer(i), then draw. Then unbind() restores the screen viewport, and bindTexture exposes all
 * the layers for depth-compare sampling.
 */
package dev.duplicat.lumix.render.shadow;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import java.nio.ByteBuffer;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL30.*;
import static org.lwjgl.opengl.GL32.*;

public class ShadowBuffer {
    private int fboId, depthTextureId;
    /**
     * Every cascade layer has this fixed resolution, and bind() sets the viewport to match it.
     */
    private final int width = 4096;
    private final int height = 4096;
    private final int shadowMapCascadeCount;

    public ShadowBuffer(int shadowMapCascadeCount) {
        this.shadowMapCascadeCount = shadowMapCascadeCount;
    }

    public void init() {
        fboId = glGenFramebuffers();
        depthTextureId = glGenTextures();

        glBindTexture(GL_TEXTURE_2D_ARRAY, depthTextureId);

        // Passing null data allocates storage for shadowMapCascadeCount layers without uploading
        // any pixels.
        glTexImage3D(GL_TEXTURE_2D_ARRAY, 0, GL_DEPTH_COMPONENT,
                width, height, shadowMapCascadeCount,
                0, GL_DEPTH_COMPONENT, GL_FLOAT, (ByteBuffer) null);

        glTexParameteri(GL_TEXTURE_2D_ARRAY, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D_ARRAY, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

        // With compare mode on, a shadow sampler returns the result of comparing the reference
        // depth against the stored depth. It does not return the stored depth. With LEQUAL, the
        // result is 1 when reference <= stored.
        glTexParameteri(GL_TEXTURE_2D_ARRAY, GL_TEXTURE_COMPARE_MODE, GL_COMPARE_REF_TO_TEXTURE);
        glTexParameteri(GL_TEXTURE_2D_ARRAY, GL_TEXTURE_COMPARE_FUNC, GL_LEQUAL);

        glTexParameteri(GL_TEXTURE_2D_ARRAY, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D_ARRAY, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        glBindFramebuffer(GL_FRAMEBUFFER, fboId);
        // Layer 0 is attached so that the completeness check below has a depth attachment.
        glFramebufferTextureLayer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, depthTextureId, 0, 0);

        // Depth-only framebuffer: no color buffers are drawn or read
        glDrawBuffer(GL_NONE);
        glReadBuffer(GL_NONE);

        if (glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to successfully create shadow buffer.");
        }
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    /**
     * This changes the framebuffer that is currently bound, so bind() must have been called first.
     */
    public void bindLayer(int cascadeIndex) {
        glFramebufferTextureLayer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, depthTextureId, 0, cascadeIndex);
    }

    public void bind() {
        glBindFramebuffer(GL_FRAMEBUFFER, fboId);
        glViewport(0, 0, width, height);
    }

    /**
     * textureUnit is an enum such as GL_TEXTURE0 + n, not a bare index n.
     */
    public void bindTexture(int textureUnit) {
        glActiveTexture(textureUnit);
        glBindTexture(GL_TEXTURE_2D_ARRAY, depthTextureId);
    }

    /**
     * The screen size is passed in because the viewport was changed to 4096x4096 by bind().
     */
    public void unbind(int screenWidth, int screenHeight) {
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glViewport(0, 0, screenWidth, screenHeight);
    }

    public void cleanUp() {
        glDeleteFramebuffers(fboId);
        glDeleteTextures(depthTextureId);
    }

    public int getDepthTextureId() {
        return depthTextureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
