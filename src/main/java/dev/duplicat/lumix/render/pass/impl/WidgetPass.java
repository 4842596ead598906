/*
 * Draws the widget render items of a frame, using one shader program for image widgets and another
 * for text. init must run before render, because it compiles both programs and registers the
 * uniforms that render and the items later set, and cleanUp releases both programs. render keeps
 * only widget-queue items from the context and lets each item pick its program through
 * getShaderProgram. For each item it loads the camera matrices that match the item's canvas mode,
 * then lets the item set its own uniforms and draw.
 */
package dev.duplicat.lumix.render.pass.impl;

import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.render.FrameBuffer;
import dev.duplicat.lumix.render.pass.RenderContext;
import dev.duplicat.lumix.render.pass.RenderItem;
import dev.duplicat.lumix.render.pass.RenderPass;
import dev.duplicat.lumix.render.pass.RenderQueue;
import dev.duplicat.lumix.render.pass.items.WidgetRenderItem;
import dev.duplicat.lumix.render.shader.ShaderData;
import dev.duplicat.lumix.render.shader.ShaderProgram;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

import static org.lwjgl.opengl.GL11.GL_BLEND;
import static org.lwjgl.opengl.GL11.GL_CULL_FACE;
import static org.lwjgl.opengl.GL11.GL_DEPTH_TEST;
import static org.lwjgl.opengl.GL11.GL_LESS;
import static org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_ALPHA;
import static org.lwjgl.opengl.GL11.GL_SRC_ALPHA;
import static org.lwjgl.opengl.GL20.GL_FRAGMENT_SHADER;
import static org.lwjgl.opengl.GL20.GL_VERTEX_SHADER;

public class WidgetPass implements RenderPass {
    /**
     * Both programs stay null until init has run and are handed to items through the getters
     * below.
     */
    private ShaderProgram widgetShaderProgram;
    private ShaderProgram fontShaderProgram;

    @Override
    public void init() {
        List<ShaderData> widgetShaderDataList = new ArrayList<>();
        widgetShaderDataList.add(new ShaderData("shaders/widget/widget.vert", GL_VERTEX_SHADER));
        widgetShaderDataList.add(new ShaderData("shaders/widget/widget.frag", GL_FRAGMENT_SHADER));
        List<ShaderData> fontShaderDataList = new ArrayList<>();
        fontShaderDataList.add(new ShaderData("shaders/widget/font.vert", GL_VERTEX_SHADER));
        fontShaderDataList.add(new ShaderData("shaders/widget/font.frag", GL_FRAGMENT_SHADER));
        this.widgetShaderProgram = new ShaderProgram(widgetShaderDataList);
        this.fontShaderProgram = new ShaderProgram(fontShaderDataList);
        // Uniform names are registered right after compiling; render and the items set only names
        // created in these two methods.
        createWidgetUniforms();
        createFontUniforms();
    }

    /**
     * Only the widget program gets tint and widgetMatrix, which ImageRenderItem sets; the font
     * program gets resolvedMatrix instead and has no tint.
     */
    public void createWidgetUniforms() {
        this.widgetShaderProgram.createUniform("projectionMatrix");
        this.widgetShaderProgram.createUniform("widgetMatrix");
        this.widgetShaderProgram.createUniform("canvasMatrix");
        this.widgetShaderProgram.createUniform("viewMatrix");
        this.widgetShaderProgram.createUniform("tint");
        this.widgetShaderProgram.createUniform("textureMap");
    }

    private void createFontUniforms() {
        this.fontShaderProgram.createUniform("projectionMatrix");
        this.fontShaderProgram.createUniform("resolvedMatrix");
        this.fontShaderProgram.createUniform("canvasMatrix");
        this.fontShaderProgram.createUniform("viewMatrix");
        this.fontShaderProgram.createUniform("textureMap");
    }

    @Override
    public void render(RenderContext context, Camera camera, FrameBuffer frameBuffer, int width, int height, int windowWidth, int windowHeight) {
        // Standard alpha blending gives src*srcAlpha + dst*(1-srcAlpha), so a widget drawn with
        // alpha 0.25 keeps 75% of the colour beneath it.
        GL11.glEnable(GL_BLEND);
        GL11.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        // With no frame buffer, the items draw into whatever target is already bound.
        if(frameBuffer != null) {
            frameBuffer.bind();
        }
        // Depth writes stay off for the whole pass. WORLD items turn the test back on, so scene
        // geometry can hide them under GL_LESS, but they never hide each other through depth.
        GL11.glDisable(GL_DEPTH_TEST);
        GL11.glDepthFunc(GL_LESS);
        GL11.glDepthMask(false);
        // Culling is switched off so quads show whatever their winding, since a model item's cull
        // mode may still be enabled.
        GL11.glDisable(GL_CULL_FACE);
        List<RenderItem> renderItems = context.getRenderItems();
        // The stream keeps the context's order, and that order is the draw order, so later items
        // blend over earlier ones.
        List<WidgetRenderItem> widgetItems = renderItems.stream().filter(WidgetRenderItem.class::isInstance).map(WidgetRenderItem.class::cast).filter(item -> RenderQueue.WIDGET.inQueue(item.getRenderQueue())).toList();
        for(WidgetRenderItem renderItem : widgetItems) {
            ShaderProgram activeShaderprogram = renderItem.getShaderProgram(this);
            activeShaderprogram.bind();
            // Items bind their image or glyph texture to unit 0, which is where textureMap points.
            activeShaderprogram.setUniform("textureMap", 0);
            switch (renderItem.getMode()) {
                case SCREEN -> {
                    GL11.glDisable(GL_DEPTH_TEST);
                    activeShaderprogram.setUniform("projectionMatrix", camera.getScreenProjectionMatrix(width, height));
                    activeShaderprogram.setUniform("viewMatrix", camera.getScreenViewMatrix());
                }
                case WORLD -> {
                    GL11.glEnable(GL_DEPTH_TEST);
                    activeShaderprogram.setUniform("projectionMatrix", camera.getProjectionMatrix(width, height));
                    activeShaderprogram.setUniform("viewMatrix", camera.getViewMatrix());
                }
                // Any other mode sets no projection or view matrix, so the program keeps the
                // values it last received.
                default -> {
                }
            }
            // The canvas matrix is set before execute so the item's draw sees all shared matrices
            // together.
            activeShaderprogram.setUniform("canvasMatrix", renderItem.getCanvasMatrix());
            renderItem.execute(activeShaderprogram);
            activeShaderprogram.unbind();
        }
        if(frameBuffer != null) {
            frameBuffer.unbind(windowWidth, windowHeight);
        }
        // Depth writes come back on for later passes, while culling and the depth test are left
        // off.
        GL11.glDisable(GL_CULL_FACE);
        GL11.glDisable(GL_DEPTH_TEST);
        GL11.glDepthMask(true);
    }

    @Override
    public void cleanUp() {
        widgetShaderProgram.cleanUp();
        fontShaderProgram.cleanUp();
    }

    public ShaderProgram getWidgetShaderProgram() {
        return widgetShaderProgram;
    }

    public ShaderProgram getFontShaderProgram() {
        return fontShaderProgram;
    }
}
