/*
 * Renders depth-only shadow maps, one layer of the shadow buffer per cascade, from the scene's
 * directional light. It creates and owns the cascade manager and shadow buffer, and the getters
 * expose those same instances for other passes to read. Each render call first recomputes the
 * cascades from the camera and light, then clears and redraws every shadow-casting item once per
 * cascade. Because of that update, the cascade data that other passes read comes from the most
 * recent render call here.
 */
package dev.duplicat.lumix.render.pass.impl;

import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Light;
import dev.duplicat.lumix.render.FrameBuffer;
import dev.duplicat.lumix.render.pass.RenderContext;
import dev.duplicat.lumix.render.pass.RenderItem;
import dev.duplicat.lumix.render.pass.RenderPass;
import dev.duplicat.lumix.render.pass.ShadowItem;
import dev.duplicat.lumix.render.shader.ShaderData;
import dev.duplicat.lumix.render.shader.ShaderProgram;
import dev.duplicat.lumix.render.shadow.CascadeShadow;
import dev.duplicat.lumix.render.shadow.CascadeShadowManager;
import dev.duplicat.lumix.render.shadow.ShadowBuffer;

import java.util.ArrayList;
import java.util.List;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL20.GL_FRAGMENT_SHADER;
import static org.lwjgl.opengl.GL20.GL_VERTEX_SHADER;

public class ShadowPass implements RenderPass {

    private final ShadowBuffer shadowBuffer;
    private final CascadeShadowManager cascadeShadowManager;
    private ShaderProgram shaderProgram;

    /**
     * The same count sizes both the manager and the buffer, so cascade i always has a matching
     * layer i.
     */
    private final int CASCADE_COUNT = 3;

    public ShadowPass() {
        cascadeShadowManager = new CascadeShadowManager(CASCADE_COUNT);
        shadowBuffer = new ShadowBuffer(CASCADE_COUNT);
    }

    @Override
    public void init() {
        List<ShaderData> shaderDataList = new ArrayList<>();
        shaderDataList.add(new ShaderData("shaders/scene/shadow.vert", GL_VERTEX_SHADER));
        shaderDataList.add(new ShaderData("shaders/scene/shadow.frag", GL_FRAGMENT_SHADER));
        this.shaderProgram = new ShaderProgram(shaderDataList);

        // The buffer's GL resources are created here, in init, not in the constructor.
        this.shadowBuffer.init();

        shaderProgram.createUniform("projectionViewMatrix");
        shaderProgram.createUniform("modelMatrix");
        shaderProgram.createUniform("albedoMap");
        shaderProgram.createUniform("material.albedo");
        shaderProgram.createUniform("alphaClip");
        shaderProgram.createUniform("alphaClipThreshold");

    }

    @Override
    public void render(RenderContext context, Camera camera, FrameBuffer frameBuffer, int width, int height, int windowWidth, int windowHeight) {
        Light directionalLight = context.getLights().getDirectionalLight();
        // Must run before drawing, because the loop below reads each cascade's projection-view
        // matrix that this update produces.
        this.cascadeShadowManager.update(camera, directionalLight, width, height);
        this.shadowBuffer.bind();
        this.shaderProgram.bind();
        glEnable(GL_DEPTH_TEST);

        List<RenderItem> renderItems = context.getRenderItems();
        // Only items that are ShadowItems and report isCastShadow() are drawn. Others don't appear
        // in any cascade.
        List<ShadowItem> shadowItems = renderItems.stream()
                .filter(ShadowItem.class::isInstance)
                .map(ShadowItem.class::cast)
                .filter(ShadowItem::isCastShadow)
                .toList();

        // Generate shadow per cascade
        for(int i = 0; i < CASCADE_COUNT; i++) {
            this.shadowBuffer.bindLayer(i);
            // Depth is cleared after selecting each layer, so every cascade starts empty instead
            // of keeping the previous frame's depth.
            glClear(GL_DEPTH_BUFFER_BIT);

            CascadeShadow shadowCascade = cascadeShadowManager.getCascadeShadows().get(i);
            shaderProgram.setUniform("projectionViewMatrix", shadowCascade.getProjectionViewMatrix());

            for(ShadowItem shadowItem : shadowItems) {
                // Each caster is drawn once per cascade, so there are CASCADE_COUNT ×
                // shadowItems.size() draws, e.g. 3 × 10 = 30.
                shadowItem.executeShadow(shaderProgram);
            }

        }

        glDisable(GL_DEPTH_TEST);

        this.shaderProgram.unbind();
        // The window size is passed so the buffer can switch back to the window-sized target after
        // rendering into the shadow layers.
        this.shadowBuffer.unbind(windowWidth, windowHeight);
    }

    @Override
    public void cleanUp() {
        this.shaderProgram.cleanUp();
        // Unlike the BasePass subclasses, this pass owns its buffer and so releases it.
        this.shadowBuffer.cleanUp();
    }

    public CascadeShadowManager getCascadeShadowManager() {
        return cascadeShadowManager;
    }

    public ShadowBuffer getShadowBuffer() {
        return shadowBuffer;
    }
}
