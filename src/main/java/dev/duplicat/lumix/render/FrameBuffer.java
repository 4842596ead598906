/*
 * Off-screen render target with 4x multisampling. Drawing goes into a multisampled framebuffer
 * with a color texture and a 24-bit depth renderbuffer. unbind resolves the color into a plain
 * RGBA8 texture, which getColorTextureId exposes. Call init with a current GL context before bind,
 * pair each bind with unbind, and use resize to reallocate storage under the same ids.
 */
package dev.duplicat.lumix.render;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;

public class FrameBuffer {
    private int fboId, colorTextureId;
    private int msaaFboId, msaaColorTextureId, msaaDepthRenderBufferId;
    private int width, height;
    /**
     * The color texture and the depth renderbuffer share this sample count; they must match for
     * the MSAA framebuffer to be complete.
     */
    private final int samples = 4;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void init() {
        // --- MSAA Framebuffer ---
        msaaFboId = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, msaaFboId);

        // MSAA color attachment
        msaaColorTextureId = GL30.glGenTextures();
        GL11.glBindTexture(GL32.GL_TEXTURE_2D_MULTISAMPLE, msaaColorTextureId);
        // The trailing true asks for fixed sample locations, which GL requires to match the
        // renderbuffer's for completeness.
        GL32.glTexImage2DMultisample(GL32.GL_TEXTURE_2D_MULTISAMPLE, samples, GL11.GL_RGBA8, width, height, true);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL32.GL_TEXTURE_2D_MULTISAMPLE, msaaColorTextureId, 0);

        // MSAA depth attachment
        msaaDepthRenderBufferId = GL30.glGenRenderbuffers();
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, msaaDepthRenderBufferId);
        GL30.glRenderbufferStorageMultisample(GL30.GL_RENDERBUFFER, samples, GL14.GL_DEPTH_COMPONENT24, width, height);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, msaaDepthRenderBufferId);

        // A failure is only logged; init carries on and the ids stay in use.
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to successfully create msaa frame buffer.");
        }

        fboId = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fboId);

        // Regular color texture 'colorTextureId'
        colorTextureId = GL30.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        // Null data allocates storage without uploading pixels, so the contents are undefined
        // until the first blit.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        // Only level 0 exists, so the min filter must not use mipmaps or the texture would be
        // incomplete for sampling.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        // This resolve target has no depth attachment, because only color is copied into it.
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);

        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to successfully create frame buffer.");
        }

        // Restores the default framebuffer so draw calls after init do not go here.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    public void bind() {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, msaaFboId);
        // The viewport is set to the buffer size, which may differ from the window; unbind
        // restores the window viewport.
        GL11.glViewport(0, 0, width, height);
    }

    public void unbind(int windowWidth, int windowHeight) {
        // Blit from the msaa FBO into the regular FBO
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, msaaFboId);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, fboId);
        // Matching rectangles as a multisample resolve needs; only the color bit is copied, so
        // depth never leaves the MSAA buffer.
        GL30.glBlitFramebuffer(
                0, 0, width, height, // src rect
                0, 0, width, height, // dst rect
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST
        );
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GL11.glViewport(0, 0, windowWidth, windowHeight);
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    /**
     * Reallocating storage for the existing texture and renderbuffer objects keeps the attachments
     * and ids valid, so neither framebuffer needs rebuilding, and the next bind uses the new size.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;

        // Resize MSAA color texture attachment
        GL11.glBindTexture(GL32.GL_TEXTURE_2D_MULTISAMPLE, msaaColorTextureId);
        GL32.glTexImage2DMultisample(GL32.GL_TEXTURE_2D_MULTISAMPLE, samples, GL11.GL_RGBA8, width, height, true);
        GL11.glBindTexture(GL32.GL_TEXTURE_2D_MULTISAMPLE, 0);

        // Resize MSAA depth renderbuffer attachment
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, msaaDepthRenderBufferId);
        GL30.glRenderbufferStorageMultisample(GL30.GL_RENDERBUFFER, samples, GL14.GL_DEPTH_COMPONENT24, width, height);
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, 0);

        // Resize regular color texture
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        // The filter parameters set in init persist, since only the image storage is specified
        // again.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    public void cleanUp() {
        GL30.glDeleteFramebuffers(msaaFboId);
        GL11.glDeleteTextures(msaaColorTextureId);
        GL30.glDeleteRenderbuffers(msaaDepthRenderBufferId);
        GL30.glDeleteFramebuffers(fboId);
        GL11.glDeleteTextures(colorTextureId);
    }
}
