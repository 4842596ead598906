/*
 * Draws transparent model items with the shared scene program, blended over whatever the target
 * already holds. After BasePass uploads lights, fog and shadows, it turns on depth testing with
 * depth writes off and standard alpha blending. It then sets camera matrices and texture units and
 * draws the items farthest-depth first. Unlike the opaque pass it never clears, so earlier results
 * are kept beneath the blended items.
 */
package dev.duplicat.lumix.render.pass.impl;

import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.render.FrameBuffer;
import dev.duplicat.lumix.render.pass.RenderContext;
import dev.duplicat.lumix.render.pass.RenderItem;
import dev.duplicat.lumix.render.pass.RenderQueue;
import dev.duplicat.lumix.render.pass.items.ModelRenderItem;
import dev.duplicat.lumix.render.shadow.CascadeShadowManager;
import dev.duplicat.lumix.render.shadow.ShadowBuffer;

import java.util.List;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL14.GL_FUNC_ADD;
import static org.lwjgl.opengl.GL14.glBlendEquation;

public class TransparentPass extends BasePass {

    public TransparentPass(CascadeShadowManager cascadeShadowManager, ShadowBuffer shadowBuffer) {
        super(cascadeShadowManager, shadowBuffer);
    }

    @Override
    public void init() {
        // Registers the same extra uniforms as the opaque pass, after super.init() has built the
        // program.
        super.init();

        shaderProgram.createUniform("projectionMatrix");
        shaderProgram.createUniform("viewMatrix");

        // Model transform
        shaderProgram.createUniform("modelMatrix");

        // Textures
        shaderProgram.createUniform("albedoMap");
        shaderProgram.createUniform("metallicMap");
        shaderProgram.createUniform("roughnessMap");
        shaderProgram.createUniform("normalMap");
        shaderProgram.createUniform("material.albedo");
        shaderProgram.createUniform("material.metallic");
        shaderProgram.createUniform("material.roughness");

        // Uniform alpha clip
        shaderProgram.createUniform("alphaClip");
        shaderProgram.createUniform("alphaClipThreshold");
    }

    @Override
    public void render(RenderContext context, Camera camera, FrameBuffer frameBuffer, int width, int height, int windowWidth, int windowHeight) {
        // Bind frame buffer
        if(frameBuffer != null) {
            frameBuffer.bind();
        }

        // Bind shader program
        shaderProgram.bind();

        // Called after the program is bound so the light, fog and shadow values land in this
        // program. No clear comes before it, so earlier passes' output stays in the target.
        super.render(context, camera, frameBuffer, width, height, windowWidth, windowHeight);

        glEnable(GL_DEPTH_TEST);
        // Depth testing stays on, so transparent items are still hidden behind nearer opaque
        // geometry. With writes off, transparent items don't block each other.
        glDepthMask(false);

        glEnable(GL_BLEND);

        glBlendEquation(GL_FUNC_ADD);

        // Blends as src × alpha + dst × (1 − alpha). For example, alpha 0.25 with source red 1 and
        // destination red 0 gives 0.25.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        shaderProgram.setUniform("projectionMatrix", camera.getProjectionMatrix(width, height));
        shaderProgram.setUniform("viewMatrix", camera.getViewMatrix());

        // Same unit layout as the opaque pass, with unit 4 left for the shadow map.
        shaderProgram.setUniform("albedoMap", 0);
        shaderProgram.setUniform("metallicMap", 1);
        shaderProgram.setUniform("roughnessMap", 2);
        shaderProgram.setUniform("normalMap", 3);

        // Get the list that contains the transparent items
        List<RenderItem> renderItems = context.getRenderItems();

        // Keeps ModelRenderItems in the transparent queue range. It sorts by queue ascending, then
        // by larger depth first because item2 is compared before item1, e.g. depths 2 and 5 draw 5
        // then 2.
        List<RenderItem> transparentItems = renderItems.stream()
                .filter(ModelRenderItem.class::isInstance)
                .filter(item -> RenderQueue.TRANSPARENT.inQueue(item.getRenderQueue()))
                .sorted((item1, item2) -> {
                    int queueCompare = Integer.compare(item1.getRenderQueue(), item2.getRenderQueue());
                    if(queueCompare != 0) return queueCompare;

                    return Float.compare(item2.getDepth(), item1.getDepth());
                })
                .toList();


        // Render all the items
        for(RenderItem renderItem : transparentItems) {
            renderItem.execute(shaderProgram);
        }

        // Unbind shader
        shaderProgram.unbind();

        // Unbind frame buffer
        if(frameBuffer != null) {
            frameBuffer.unbind(windowWidth, windowHeight);
        }

        // Turns off culling, depth test and blending for later passes. The depth mask set above is
        // not changed back.
        glDisable(GL_CULL_FACE);
        glDisable(GL_DEPTH_TEST);
        glDisable(GL_BLEND);
    }
}
