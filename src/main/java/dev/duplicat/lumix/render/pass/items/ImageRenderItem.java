/*
 * Draws one image widget as a textured quad through the widget shader program. The tint colour and
 * widget matrix go to the shader, and the texture is bound to unit 0. The mesh is either a plain
 * quad or a nine-slice mesh whose corner proportions follow the texture and widget sizes.
 */
package dev.duplicat.lumix.render.pass.items;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.node.impl.Canvas;
import dev.duplicat.lumix.node.impl.ui.Image;
import dev.duplicat.lumix.render.mesh.Mesh;
import dev.duplicat.lumix.render.mesh.MeshManager;
import dev.duplicat.lumix.render.pass.impl.WidgetPass;
import dev.duplicat.lumix.render.shader.ShaderProgram;
import dev.duplicat.lumix.render.texture.Texture;
import dev.duplicat.lumix.render.texture.TextureManager;
import dev.duplicat.lumix.util.ColorUtil;

import java.awt.Color;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

import static org.lwjgl.opengl.GL13.GL_TEXTURE0;

public class ImageRenderItem extends WidgetRenderItem {
    private final Matrix3x2f widgetMatrix;
    private final Color tint;
    private final TextureAsset textureAsset;
    private final Image.RenderMode renderMode;
    private final float cornerScale;

    public ImageRenderItem(Matrix3x2f widgetMatrix, float width, float height, Color tint, TextureAsset textureAsset, Image.RenderMode renderMode, float cornerScale, Canvas.CanvasMode mode, Matrix4f canvasMatrix, float depth) {
        super(width, height, mode, canvasMatrix, depth);
        this.widgetMatrix = widgetMatrix;
        this.tint = tint;
        this.textureAsset = textureAsset;
        this.renderMode = renderMode;
        this.cornerScale = cornerScale;
    }

    @Override
    public void execute(ShaderProgram shaderProgram) {
        shaderProgram.setUniform("widgetMatrix", widgetMatrix);
        shaderProgram.setUniform("tint", ColorUtil.toVector4(tint));
        TextureManager textureManager = Core.instance.getTextureManager();
        // The default albedo is passed to loadTexture as the fallback texture for this asset.
        Texture texture = textureManager.loadTexture(textureAsset, textureManager.getDefaultAlbedo());
        texture.bindTexture(GL_TEXTURE0);
        Mesh mesh = getRenderMesh(textureAsset);
        Core.instance.getMeshRenderer().render(mesh);
    }

    /**
     * A nine-slice mesh is used only when the widget asks for it, an asset is present and the
     * asset itself is marked nine-slice; every other case falls through to the shared quad mesh.
     */
    private Mesh getRenderMesh(TextureAsset textureAsset) {
        MeshManager meshManager = Core.instance.getMeshManager();
        if(renderMode == Image.RenderMode.NINE_SLICE && textureAsset != null && textureAsset.getMode() == TextureAsset.TextureMode.NINE_SLICE) {
            // Each ratio compares texture size with widget size and is scaled by cornerScale: a
            // 64-pixel-wide texture on a 256-wide widget with cornerScale 2 gives (64/256)*2 =
            // 0.5.
            float aspectX = (textureAsset.getWidth() / width) * cornerScale;
            float aspectY = (textureAsset.getHeight() / height) * cornerScale;
            return meshManager.loadNineSliceQuadMesh(aspectX, aspectY, textureAsset.getSliceLeft(), textureAsset.getSliceTop(), textureAsset.getSliceRight(), textureAsset.getSliceBottom());
        }
        return meshManager.getQuadMesh();
    }

    @Override
    public ShaderProgram getShaderProgram(WidgetPass widgetPass) {
        return widgetPass.getWidgetShaderProgram();
    }
}
