/*
 * Sets up and fills the lighting, fog and cascade-shadow uniforms for the scene shader, which its
 * subclasses then draw with. init compiles scene.vert and scene.frag into one program and
 * registers each uniform name once. render writes fog, then lights, then shadow data on every
 * call. Light positions and directions are turned into view space with the camera's view matrix
 * first. The cascade manager and shadow buffer are handed in from outside, and this class only
 * reads their matrices and binds their depth texture. The subclasses bind the program and their
 * framebuffer before calling render here.
 */
package dev.duplicat.lumix.render.pass.impl;

import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Environment;
import dev.duplicat.lumix.node.impl.Light;
import dev.duplicat.lumix.render.FrameBuffer;
import dev.duplicat.lumix.render.SceneRendererSettings;
import dev.duplicat.lumix.render.pass.RenderContext;
import dev.duplicat.lumix.render.pass.RenderPass;
import dev.duplicat.lumix.render.shader.ShaderData;
import dev.duplicat.lumix.render.shader.ShaderProgram;
import dev.duplicat.lumix.render.shadow.CascadeShadow;
import dev.duplicat.lumix.render.shadow.CascadeShadowManager;
import dev.duplicat.lumix.render.shadow.ShadowBuffer;
import dev.duplicat.lumix.stage.StageContext;
import dev.duplicat.lumix.util.ColorUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import static org.lwjgl.opengl.GL13.GL_TEXTURE4;
import static org.lwjgl.opengl.GL20.GL_FRAGMENT_SHADER;
import static org.lwjgl.opengl.GL20.GL_VERTEX_SHADER;

public class BasePass implements RenderPass {

    private final CascadeShadowManager cascadeShadowManager;
    private final ShadowBuffer shadowBuffer;
    /**
     * Protected so subclasses can register their own uniforms after super.init() has built the
     * program, and can bind it around their draws.
     */
    protected ShaderProgram shaderProgram;

    /**
     * Fixed slot counts for the shader's light arrays. Only the first 8 lights of each kind are
     * uploaded and any beyond that are ignored. Unused slots are still written with zeroed values.
     */
    private static final int MAX_POINT_LIGHTS = 8;
    private static final int MAX_SPOT_LIGHTS = 8;

    public BasePass(CascadeShadowManager cascadeShadowManager, ShadowBuffer shadowBuffer) {
        this.cascadeShadowManager = cascadeShadowManager;
        this.shadowBuffer = shadowBuffer;
    }

    @Override
    public void init() {
        List<ShaderData> shaderDataList = new ArrayList<>();
        shaderDataList.add(new ShaderData("shaders/scene/scene.vert", GL_VERTEX_SHADER));
        shaderDataList.add(new ShaderData("shaders/scene/scene.frag", GL_FRAGMENT_SHADER));
        this.shaderProgram = new ShaderProgram(shaderDataList);

        // Must come after the program is created, because each createUniform call registers a name
        // on that program.
        createUniforms();
    }

    private void createUniforms() {
        // Shadows
        shaderProgram.createUniform("shadowMap");
        // The cascade count is read from the manager, the same source updateShadows loops over, so
        // every uniform set later has been registered here.
        for(int i = 0; i < cascadeShadowManager.getShadowMapCascadeCount(); i++) {
            shaderProgram.createUniform("cascadeShadows[" + i + "].projectionViewMatrix");
            shaderProgram.createUniform("cascadeShadows[" + i + "].splitDistance");
        }

        // Ambient light
        shaderProgram.createUniform("ambientLight.color");
        shaderProgram.createUniform("ambientLight.intensity");

        // DirectionalLight
        shaderProgram.createUniform("directionalLight.color");
        shaderProgram.createUniform("directionalLight.direction");
        shaderProgram.createUniform("directionalLight.intensity");
        shaderProgram.createUniform("directionalLight.castShadow");
        shaderProgram.createUniform("directionalLight.shadowStrength");

        // PointLights
        for(int i = 0; i < MAX_POINT_LIGHTS; i++) {
            // Builds names such as "pointLights[0].position". updatePointLight and updateSpotLight
            // build the same strings, so the two must stay identical.
            String name = "pointLights[" + i + "]";
            shaderProgram.createUniform(name + ".position");
            shaderProgram.createUniform(name + ".color");
            shaderProgram.createUniform(name + ".intensity");
            shaderProgram.createUniform(name + ".range");
        }

        // SpotLights
        for(int i = 0; i < MAX_SPOT_LIGHTS; i++) {
            String name = "spotLights[" + i + "]";
            shaderProgram.createUniform(name + ".position");
            shaderProgram.createUniform(name + ".direction");
            shaderProgram.createUniform(name + ".color");
            shaderProgram.createUniform(name + ".intensity");
            shaderProgram.createUniform(name + ".cutOffAngle");
            shaderProgram.createUniform(name + ".range");
        }

        // FOG
        shaderProgram.createUniform("fog.isActive");
        shaderProgram.createUniform("fog.color");
        shaderProgram.createUniform("fog.density");

    }

    @Override
    public void render(RenderContext context, Camera camera, FrameBuffer frameBuffer, int width, int height, int windowWidth, int windowHeight) {
        // The three updates only write uniforms and don't depend on each other. Whatever the
        // caller needs bound must already be bound when this runs.
        this.updateFog(context.getEnvironment(), context.getSettings());
        this.updateLights(context.getLights(), context.getEnvironment(), camera.getViewMatrix(), context.getSettings());
        this.updateShadows();
    }

    private void updateShadows()
    {
        List<CascadeShadow> cascadeShadows = cascadeShadowManager.getCascadeShadows();
        // get(i) assumes the list holds at least getShadowMapCascadeCount() entries, otherwise it
        // throws IndexOutOfBoundsException.
        for(int i = 0; i < cascadeShadowManager.getShadowMapCascadeCount(); i++)
        {
            CascadeShadow cascadeShadow = cascadeShadows.get(i);
            shaderProgram.setUniform("cascadeShadows[" + i + "].projectionViewMatrix", cascadeShadow.getProjectionViewMatrix());
            shaderProgram.setUniform("cascadeShadows[" + i + "].splitDistance", cascadeShadow.getSplitDistance());
        }

        // The sampler value 4 matches the GL_TEXTURE4 unit bound on the next line. Units 0 to 3
        // are taken by the material maps set in the subclasses.
        shaderProgram.setUniform("shadowMap", 4);
        shadowBuffer.bindTexture(GL_TEXTURE4);
    }

    private void updateFog(Environment environment, SceneRendererSettings settings) {
        // These defaults apply only when there is no environment, and then fog is off. With an
        // environment, fog needs both the environment flag and the renderer setting.
        boolean fogActive = false;
        Color fogColor = Color.GRAY;
        float fogDensity = 0.1f;

        if(environment != null) {
            fogActive = environment.isFog() && settings.isFog();
            fogColor = environment.getFogColor();
            fogDensity = environment.getFogDensity();
        }

        shaderProgram.setUniform("fog.isActive", fogActive);
        shaderProgram.setUniform("fog.color", ColorUtil.toVector3(fogColor));
        shaderProgram.setUniform("fog.density", fogDensity);
    }

    private void updateLights(StageContext.StageLights lights, Environment environment, Matrix4f viewMatrix, SceneRendererSettings settings) {
        // Update directional light
        Light directionalLight = lights.getDirectionalLight();
        this.updateDirectionalLight(directionalLight, "directionalLight", viewMatrix);

        List<Light> pointLights = lights.getPointLights();
        for(int i = 0; i < MAX_POINT_LIGHTS; i++) {
            // Pads with null past the end of the list. For example, 3 point lights fill slots 0 to
            // 2, and slots 3 to 7 get null, which updatePointLight turns into black with zero
            // intensity.
            Light light = pointLights.size() > i ? pointLights.get(i) : null;
            String name = "pointLights[" + i + "]";
            this.updatePointLight(light, name, viewMatrix);
        }

        List<Light> spotLights = lights.getSpotLights();
        for(int i = 0; i < MAX_SPOT_LIGHTS; i++) {
            Light light = spotLights.size() > i ? spotLights.get(i) : null;
            String name = "spotLights[" + i + "]";
            this.updateSpotLight(light, name, viewMatrix);
        }

        // White at intensity 4 is used both when there is no environment and when ambient is
        // turned off in the settings. Only when both are present are the environment's own values
        // used.
        Color ambientColor = new Color(1f, 1f, 1f, 1f);
        float ambientIntensity = 4f;
        if(environment != null && settings.isAmbient()) {
            ambientColor = environment.getAmbientColor();
            ambientIntensity = environment.getAmbientIntensity();
        }

        this.shaderProgram.setUniform("ambientLight.color", ColorUtil.toVector3(ambientColor));
        this.shaderProgram.setUniform("ambientLight.intensity", ambientIntensity);
    }

    private void updateDirectionalLight(Light light, String name, Matrix4f viewMatrix) {
        // The defaults keep a missing directional light harmless: black color, zero direction,
        // zero intensity and no shadow.
        Color color = new Color(0f, 0f, 0f, 1f);
        Vector3f direction = new Vector3f();
        float intensity = 0f;
        boolean castShadow = false;
        float shadowStrength = 1f;

        if(light != null) {
            color = light.getColor();
            // Rotates the local forward axis (0, 0, -1) by the light's world rotation.
            // transformDirection then moves it into view space without translation, matching the
            // view-space positions used for the other lights.
            direction = new Vector3f(0f, 0f, -1f).rotate(light.getWorldRotation());
            viewMatrix.transformDirection(direction);
            intensity = light.getIntensity();
            castShadow = light.isCastShadow();
            shadowStrength = light.getShadowStrength();
        }

        this.shaderProgram.setUniform(name + ".color", ColorUtil.toVector3(color));
        this.shaderProgram.setUniform(name + ".direction", direction);
        this.shaderProgram.setUniform(name + ".intensity", intensity);
        this.shaderProgram.setUniform(name + ".castShadow", castShadow);
        this.shaderProgram.setUniform(name + ".shadowStrength", shadowStrength);
    }

    private void updatePointLight(Light light, String name, Matrix4f viewMatrix) {
        Vector3f position = new Vector3f();
        Color color = new Color(0f, 0f, 0f, 1f);
        float intensity = 0f;
        float range = 0f;

        if(light != null) {
            // The world position is copied before mulPosition, because JOML changes the vector it
            // is called on. The light's own vector therefore stays untouched while the copy
            // becomes a view-space point.
            position = new Vector3f(light.getWorldPosition()).mulPosition(viewMatrix);
            color = light.getColor();
            intensity = light.getIntensity();
            range = light.getRange();
        }

        this.shaderProgram.setUniform(name + ".position", position);
        this.shaderProgram.setUniform(name + ".color", ColorUtil.toVector3(color));
        this.shaderProgram.setUniform(name + ".intensity", intensity);
        this.shaderProgram.setUniform(name + ".range", range);
    }

    private void updateSpotLight(Light light, String name, Matrix4f viewMatrix) {
        Vector3f position = new Vector3f();
        Vector3f direction = new Vector3f();
        Color color =  new Color(0f, 0f, 0f, 1f);
        float intensity = 0f;
        float range = 0f;
        // Passed to the shader as returned by the light, with no unit conversion here.
        float cutOffAngle = 0f;

        if(light != null) {
            position = new Vector3f(light.getWorldPosition()).mulPosition(viewMatrix);
            // Same forward-axis rotation and view-space transform as the directional light.
            direction = new Vector3f(0f, 0f, -1f).rotate(light.getWorldRotation());
            viewMatrix.transformDirection(direction);
            color = light.getColor();
            intensity = light.getIntensity();
            range = light.getRange();
            cutOffAngle = light.getCutOffAngle();
        }

        this.shaderProgram.setUniform(name + ".position", position);
        this.shaderProgram.setUniform(name + ".direction", direction);
        this.shaderProgram.setUniform(name + ".color", ColorUtil.toVector3(color));
        this.shaderProgram.setUniform(name + ".intensity", intensity);
        this.shaderProgram.setUniform(name + ".range", range);
        this.shaderProgram.setUniform(name + ".cutOffAngle", cutOffAngle);
    }

    @Override
    public void cleanUp() {
        // Only the program is released. The shadow manager and buffer were passed in, so they are
        // not cleaned up here.
        this.shaderProgram.cleanUp();
    }
}
