/*
 * Draws one mesh several times with a single material, once for each model matrix. All material
 * uniforms, the four textures and the mesh are set up once per execute. After that, the loop only
 * changes modelMatrix between draw calls. The item's render queue comes from the material, and the
 * face-culling state it sets stays active after it draws.
 */
package dev.duplicat.lumix.render.pass.items;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.MaterialAsset;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.render.mesh.Mesh;
import dev.duplicat.lumix.render.pass.RenderItem;
import dev.duplicat.lumix.render.pass.ShadowItem;
import dev.duplicat.lumix.render.shader.ShaderProgram;
import dev.duplicat.lumix.render.texture.Texture;
import dev.duplicat.lumix.render.texture.TextureManager;
import dev.duplicat.lumix.util.ColorUtil;

import java.util.List;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

import static org.lwjgl.opengl.GL11.GL_BACK;
import static org.lwjgl.opengl.GL11.GL_CULL_FACE;
import static org.lwjgl.opengl.GL11.GL_FRONT;
import static org.lwjgl.opengl.GL13.GL_TEXTURE0;
import static org.lwjgl.opengl.GL13.GL_TEXTURE1;
import static org.lwjgl.opengl.GL13.GL_TEXTURE2;
import static org.lwjgl.opengl.GL13.GL_TEXTURE3;

public class InstancedModelRenderItem implements RenderItem, ShadowItem {
    private final MeshAsset meshAsset;
    private final MaterialAsset materialAsset;
    /**
     * Each matrix yields one draw call; an empty list sets up the material and textures but draws
     * nothing.
     */
    private final List<Matrix4f> modelMatrices;
    private final boolean castShadow;
    private final boolean dirty;
    private final float depth;

    public InstancedModelRenderItem(MeshAsset meshAsset, MaterialAsset materialAsset, List<Matrix4f> modelMatrices, boolean castShadow, boolean dirty, float depth) {
        this.meshAsset = meshAsset;
        this.materialAsset = materialAsset;
        this.modelMatrices = modelMatrices;
        this.castShadow = castShadow;
        this.dirty = dirty;
        this.depth = depth;
    }

    @Override
    public int getRenderQueue() {
        return materialAsset.getRenderQueue();
    }

    @Override
    public float getDepth() {
        return depth;
    }

    @Override
    public void execute(ShaderProgram shaderProgram) {
        // Culling is set first so every draw in the loop below uses the material's cull mode.
        cull(materialAsset.getCullMode());
        shaderProgram.setUniform("material.albedo", ColorUtil.toVector4(materialAsset.getAlbedoColor()));
        shaderProgram.setUniform("material.metallic", materialAsset.getMetallic());
        shaderProgram.setUniform("material.roughness", materialAsset.getRoughness());
        shaderProgram.setUniform("alphaClip", materialAsset.isAlphaClip());
        shaderProgram.setUniform("alphaClipThreshold", materialAsset.getAlphaClipThreshold());
        TextureManager textureManager = Core.instance.getTextureManager();
        // The texture maps fall back to the texture manager's defaults. They are bound to units 0
        // to 3 in the order albedo, metallic, roughness, normal.
        Texture albedoTexture = textureManager.loadTexture(materialAsset.getAlbedoMap(), textureManager.getDefaultAlbedo());
        Texture metallicTexture = textureManager.loadTexture(materialAsset.getMetallicMap(), textureManager.getDefaultMetallic());
        Texture roughnessTexture = textureManager.loadTexture(materialAsset.getRoughnessMap(), textureManager.getDefaultRoughness());
        Texture normalTexture = textureManager.loadTexture(materialAsset.getNormalMap(), textureManager.getDefaultNormal());
        albedoTexture.bindTexture(GL_TEXTURE0);
        metallicTexture.bindTexture(GL_TEXTURE1);
        roughnessTexture.bindTexture(GL_TEXTURE2);
        normalTexture.bindTexture(GL_TEXTURE3);
        // This class passes true as the second argument to loadMesh, where ModelRenderItem passes
        // false.
        Mesh mesh = Core.instance.getMeshManager().loadMesh(this.meshAsset, true);
        // Only modelMatrix changes between iterations, so N matrices cost N render calls on the
        // same bound mesh and textures.
        for (Matrix4f modelMatrix : modelMatrices) {
            shaderProgram.setUniform("modelMatrix", modelMatrix);
            Core.instance.getMeshRenderer().render(mesh);
        }
    }

    /**
     * BACK and FRONT enable culling for that face; OFF disables it; any other value leaves the
     * current state as it is.
     */
    private void cull(MaterialAsset.CullMode cullMode) {
        switch(cullMode) {
            case BACK -> {
                GL11.glEnable(GL_CULL_FACE);
                GL11.glCullFace(GL_BACK);
            }
            case FRONT -> {
                GL11.glEnable(GL_CULL_FACE);
                GL11.glCullFace(GL_FRONT);
            }
            case OFF -> GL11.glDisable(GL_CULL_FACE);
        }
    }

    @Override
    public boolean isCastShadow() {
        return false;
    }

    @Override
    public void executeShadow(ShaderProgram shaderProgram) {

    }
}
