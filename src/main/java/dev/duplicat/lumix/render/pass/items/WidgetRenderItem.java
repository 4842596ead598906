/*
 * Base for items drawn by the widget pass: it stores the widget size, canvas mode, canvas matrix
 * and depth, and reports the widget render queue. Subclasses draw themselves and choose which of
 * the pass's shader programs they use.
 */
package dev.duplicat.lumix.render.pass.items;

import dev.duplicat.lumix.node.impl.Canvas;
import dev.duplicat.lumix.render.pass.RenderItem;
import dev.duplicat.lumix.render.pass.RenderQueue;
import dev.duplicat.lumix.render.pass.impl.WidgetPass;
import dev.duplicat.lumix.render.shader.ShaderProgram;

import org.joml.Matrix4f;

public abstract class WidgetRenderItem implements RenderItem {
    /**
     * Subclasses read the size directly: images use it for nine-slice ratios and text uses it for
     * alignment.
     */
    protected final float width;
    protected final float height;
    private final Canvas.CanvasMode mode;
    private final Matrix4f canvasMatrix;
    private final float depth;

    public WidgetRenderItem(float width, float height, Canvas.CanvasMode mode, Matrix4f canvasMatrix, float depth) {
        this.width = width;
        this.height = height;
        this.mode = mode;
        this.canvasMatrix = canvasMatrix;
        this.depth = depth;
    }

    @Override
    public int getRenderQueue() {
        return RenderQueue.WIDGET.getQueue();
    }

    @Override
    public float getDepth() {
        return depth;
    }

    /**
     * WidgetPass binds the returned program and sets the shared matrices before calling execute
     * with it.
     */
    public abstract ShaderProgram getShaderProgram(WidgetPass widgetPass);

    public Canvas.CanvasMode getMode() {
        return mode;
    }

    public Matrix4f getCanvasMatrix() {
        return canvasMatrix;
    }
}
