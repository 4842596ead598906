/*
 * Draws the environment's skybox cubemap onto a shared cube mesh using the camera's projection and
 * view matrices. It does nothing when there is no environment or no skybox. The depth function and
 * depth mask are changed so the sky is tested against existing depth without writing its own. The
 * cubemap is fetched through the global cubemap manager on each call and bound to unit 0.
 */
package dev.duplicat.lumix.render.pass.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Environment;
import dev.duplicat.lumix.render.FrameBuffer;
import dev.duplicat.lumix.render.cubemap.Cubemap;
import dev.duplicat.lumix.render.mesh.Mesh;
import dev.duplicat.lumix.render.pass.RenderContext;
import dev.duplicat.lumix.render.pass.RenderPass;
import dev.duplicat.lumix.render.shader.ShaderData;
import dev.duplicat.lumix.render.shader.ShaderProgram;

import java.util.ArrayList;
import java.util.List;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.GL_TEXTURE0;
import static org.lwjgl.opengl.GL20.GL_FRAGMENT_SHADER;
import static org.lwjgl.opengl.GL20.GL_VERTEX_SHADER;

public class SkyboxPass implements RenderPass {

    private ShaderProgram shaderProgram;

    @Override
    public void init() {
        List<ShaderData> shaderDataList = new ArrayList<>();
        shaderDataList.add(new ShaderData("shaders/scene/skybox.vert", GL_VERTEX_SHADER));
        shaderDataList.add(new ShaderData("shaders/scene/skybox.frag", GL_FRAGMENT_SHADER));
        this.shaderProgram = new ShaderProgram(shaderDataList);

        createUniforms();
    }

    private void createUniforms() {

        shaderProgram.createUniform("projectionMatrix");
        shaderProgram.createUniform("viewMatrix");
        shaderProgram.createUniform("skyboxMap");

    }

    @Override
    public void render(RenderContext context, Camera camera, FrameBuffer frameBuffer, int width, int height, int windowWidth, int windowHeight) {

        Environment environment = context.getEnvironment();
        // The early return happens before any GL state change or binding, so a scene without a sky
        // leaves state untouched.
        if(environment == null || environment.getSkybox() == null) {
            return;
        }

        glEnable(GL_DEPTH_TEST);
        // GL_LEQUAL also passes fragments whose depth equals the stored value, not only smaller
        // ones. With depth writes off, the cube never changes the depth buffer.
        glDepthFunc(GL_LEQUAL);
        glDepthMask(false);

        // Bind frame buffer
        if(frameBuffer != null) {
            frameBuffer.bind();
        }

        // Bind shader program
        shaderProgram.bind();

        shaderProgram.setUniform("projectionMatrix", camera.getProjectionMatrix(width, height));
        shaderProgram.setUniform("viewMatrix", camera.getViewMatrix());

        // Sampler 0 matches the GL_TEXTURE0 unit the cubemap is bound to below.
        shaderProgram.setUniform("skyboxMap", 0);

        // Looked up from the environment's skybox on every render call through the shared manager.
        Cubemap cubemap = Core.instance.getCubemapManager().loadCubemap(environment.getSkybox());
        cubemap.bind(GL_TEXTURE0);

        Mesh skyboxMesh = Core.instance.getMeshManager().getCubeMesh();
        Core.instance.getMeshRenderer().render(skyboxMesh);

        // Unbind shader program
        shaderProgram.unbind();

        // Unbind frame buffer
        if(frameBuffer != null) {
            frameBuffer.unbind(windowWidth, windowHeight);
        }

        // Only the depth test is reset here. The depth function and depth mask set above keep
        // their new values.
        glDisable(GL_DEPTH_TEST);
    }

    @Override
    public void cleanUp() {
        this.shaderProgram.cleanUp();
    }
}
