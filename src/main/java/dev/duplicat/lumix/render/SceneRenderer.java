/*
 * Turns the active nodes of a stage into render items each frame and runs a fixed chain of passes
 * over them. render rebuilds the shared RenderContext, walks the tree in pre-order, and adds a
 * model item for each Renderable Node3D, or an image or text item for widgets under a Canvas.
 * Every pass then receives the same context, camera and viewport size. init prepares the passes
 * and cleanUp releases them. The shadow pass's cascade manager and shadow buffer are shared with
 * the opaque and transparent passes.
 */
package dev.duplicat.lumix.render;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.MaterialAsset;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Canvas;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.node.impl.ui.Image;
import dev.duplicat.lumix.node.impl.ui.Text;
import dev.duplicat.lumix.render.pass.RenderContext;
import dev.duplicat.lumix.render.pass.RenderPass;
import dev.duplicat.lumix.render.pass.impl.OpaquePass;
import dev.duplicat.lumix.render.pass.impl.ShadowPass;
import dev.duplicat.lumix.render.pass.impl.SkyboxPass;
import dev.duplicat.lumix.render.pass.impl.TransparentPass;
import dev.duplicat.lumix.render.pass.impl.WidgetPass;
import dev.duplicat.lumix.render.pass.items.ImageRenderItem;
import dev.duplicat.lumix.render.pass.items.ModelRenderItem;
import dev.duplicat.lumix.render.pass.items.TextRenderItem;
import dev.duplicat.lumix.stage.StageContext;

import java.util.List;

import org.joml.Vector3f;

public class SceneRenderer
{
    /**
     * Reused across frames; render clears it first, so items from the previous frame are not
     * carried over.
     */
    private final RenderContext renderContext = new RenderContext();
    private final SceneRendererSettings settings = new SceneRendererSettings();
    /**
     * Immutable list, so the pass order stays fixed for the renderer's lifetime.
     */
    private final List<RenderPass> passes;

    public SceneRenderer()
    {
        // Created first so the opaque and transparent passes can be given the same cascade manager
        // and shadow buffer that it holds.
        ShadowPass shadowPass = new ShadowPass();

        // The skybox fills what the opaque pass leaves, before the transparent pass blends over it
        this.passes = List.of(
                shadowPass,
                new OpaquePass(shadowPass.getCascadeShadowManager(), shadowPass.getShadowBuffer()),
                new SkyboxPass(),
                new TransparentPass(shadowPass.getCascadeShadowManager(), shadowPass.getShadowBuffer()),
                new WidgetPass());
    }

    /**
     * Initialises every pass in list order.
     */
    public void init()
    {
        for (RenderPass pass : this.passes)
            pass.init();
    }

    public void render(StageContext context, Camera camera)
    {
        this.renderContext.clear();
        this.renderContext.setEnvironment(context.getEnvironment());
        this.renderContext.setLights(context.getLights());
        this.renderContext.setSettings(this.settings);

        // Copied once, so every node's distance is measured against the same camera position.
        Vector3f cameraPosition = new Vector3f(camera.getWorldPosition());
        // Numbers widgets in traversal order; in pre-order a child widget gets a higher number
        // than its parent and its earlier siblings.
        int widgetDepth = 0;

        for (Node node : context.getRoot().traverse(Node.TraversalOrder.PRE))
        {
            // Inactive nodes are skipped one at a time; the walk still reaches their children,
            // which are filtered by their own check.
            if (!node.isActiveInHierarchy())
                continue;

            if (node instanceof Renderable renderable && node instanceof Node3D node3D)
            {
                MeshAsset mesh = renderable.getMeshData();
                MaterialAsset material = renderable.getMaterialData();
                // A model with no mesh or no material produces no item.
                if (mesh == null || material == null)
                    continue;

                // Straight-line distance from the camera to the node's world position; e.g. a node
                // at (0, 0, -5) with the camera at the origin gets 5.
                float depth = node3D.getWorldPosition().distance(cameraPosition);
                this.renderContext.addRenderItem(new ModelRenderItem(mesh, material, node3D.getModelMatrix(), renderable.castShadows(), depth));
            }
            else if (node instanceof Image image && getCanvas(node) instanceof Canvas canvas)
            {
                // Images count only when some ancestor is a Canvas, which supplies the mode and
                // the matrix the widget is placed with.
                this.renderContext.addRenderItem(new ImageRenderItem(image.getWidgetMatrix(), image.getWidth(), image.getHeight(), image.getTint(),
                        image.getTextureAsset(), image.getRenderMode(), image.getCornerScale(), canvas.getMode(), canvas.getCanvasMatrix(), widgetDepth++));
            }
            else if (node instanceof Text text && text.getFontAsset() != null && getCanvas(node) instanceof Canvas canvas)
            {
                // Text also needs a font asset; text without one is skipped and does not take a
                // widget depth number.
                this.renderContext.addRenderItem(new TextRenderItem(text.getResolvedMatrix(), text.getWidth(), text.getHeight(), text.getText(), text.getFontAsset(),
                        text.getFontSize(), text.getColor(), text.getHorizontalAlignment(), text.getVerticalAlignment(), canvas.getMode(), canvas.getCanvasMatrix(), widgetDepth++));
            }
        }

        // The viewport size is truncated to whole pixels and fills both size pairs of each pass
        // call, with null as the fourth argument.
        int width = (int) Core.instance.getInputManager().getViewportWidth();
        int height = (int) Core.instance.getInputManager().getViewportHeight();
        for (RenderPass pass : this.passes)
            pass.render(this.renderContext, camera, null, width, height, width, height);
    }

    private Canvas getCanvas(Node node)
    {
        // The search starts at the parent, so a Canvas is never its own canvas; with no Canvas
        // ancestor it returns null, which fails the instanceof checks above.
        Node parent = node.getParent();
        while (parent != null && !(parent instanceof Canvas))
            parent = parent.getParent();

        return (Canvas) parent;
    }

    public void cleanUp()
    {
        for (RenderPass pass : this.passes)
            pass.cleanUp();
    }
}
