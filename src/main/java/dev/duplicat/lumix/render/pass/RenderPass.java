/*
 * A rendering stage that is initialised once, renders a context into a FrameBuffer each call using
 * render and window sizes, then frees its resources.
 */
package dev.duplicat.lumix.render.pass;

import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.render.FrameBuffer;

public interface RenderPass
{
    void init();

    void render(RenderContext renderContext, Camera camera, FrameBuffer buffer, int width, int height, int windowWidth, int windowHeight);

    void cleanUp();
}
