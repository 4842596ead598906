/*
 * A Node3D that hosts Widget nodes and sizes itself either from the viewport (SCREEN mode) or from
 * the exported width and height (WORLD mode). On each update, getHoveredWidget maps the mouse into
 * canvas units and picks the first interactable widget under it. update then fires enter, leave,
 * click and release callbacks on that widget. getScaleFactor feeds getResolvedWidth,
 * getResolvedHeight, getCanvasMatrix and the mouse mapping, so all four agree on one unit.
 */
package dev.duplicat.lumix.node.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.input.InputManager;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.annotations.Depend;
import dev.duplicat.lumix.node.annotations.Range;
import dev.duplicat.lumix.node.impl.ui.Widget;

import org.joml.Intersectionf;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

public class Canvas extends Node3D
{
    public enum CanvasMode
    {
        SCREEN,
        WORLD
    }

    public enum ScaleMode
    {
        FIXED_PIXEL_SIZE,
        SCALE_WITH_SCREEN_SIZE,
    }

    @Export
    private CanvasMode mode = CanvasMode.SCREEN;

    @Export
    @Depend(field = "mode", value = "WORLD")
    private float width;

    @Export
    @Depend(field = "mode", value = "WORLD")
    private float height;

    @Export
    @Depend(field = "mode", value = "SCREEN")
    private ScaleMode scaleMode = ScaleMode.FIXED_PIXEL_SIZE;

    @Export
    @Depend(field = "scaleMode", value = "SCALE_WITH_SCREEN_SIZE")
    private float referenceWidth = 1920;

    @Export
    @Depend(field = "scaleMode", value = "SCALE_WITH_SCREEN_SIZE")
    private float referenceHeight = 1080;

    @Export
    @Depend(field = "scaleMode", value = "SCALE_WITH_SCREEN_SIZE")
    @Range
    private float balance = 0;

    /**
     * Widget hovered on the previous update, kept so that enter and leave fire only when the
     * hovered widget changes.
     */
    private Widget currentWidget;

    @Override
    public void update(float delta)
    {
        super.update(delta);

        InputManager inputManager = Core.instance.getInputManager();

        Vector2f local = new Vector2f();
        Widget previousWidget = this.currentWidget;
        this.currentWidget = getHoveredWidget(local);

        // Enter fires on the new widget before leave fires on the old one, and both receive the
        // new local position. When nothing is hovered now, local was never written and stays at
        // (0, 0).
        if(this.currentWidget != previousWidget)
        {
            if(this.currentWidget != null)
                this.currentWidget.onMouseEnter(local.x, local.y);

            if(previousWidget != null)
                previousWidget.onMouseLeave(local.x, local.y);
        }

        if(this.currentWidget != null)
        {
            // Clicks and releases go only to the hovered widget, so a release outside every widget
            // reaches none.
            if(inputManager.isMouseButtonDown(GLFW.GLFW_MOUSE_BUTTON_LEFT))
                this.currentWidget.onMouseClick(local.x, local.y);

            if(inputManager.isMouseButtonRelease(GLFW.GLFW_MOUSE_BUTTON_LEFT))
                this.currentWidget.onMouseRelease(local.x, local.y);
        }
    }

    private Widget getHoveredWidget(Vector2f outLocalPosition)
    {
        InputManager inputManager = Core.instance.getInputManager();

        // In SCREEN mode the mouse is divided into unscaled canvas units. For example, with a
        // 3840x2160 viewport against a 1920x1080 reference, the factor is 2 and mouse (1000, 500)
        // becomes (500, 250). In WORLD mode the factor is 1.
        float scaleFactor = getScaleFactor();
        float mouseX = inputManager.getMouseX() / scaleFactor;
        float mouseY = inputManager.getMouseY() / scaleFactor;

        int viewportWidth = (int) inputManager.getViewportWidth();
        int viewportHeight = (int) inputManager.getViewportHeight();

        if(this.mode == CanvasMode.WORLD)
        {
            Camera camera = Core.instance.getStageManager().get().getActiveCamera();
            if(camera == null)
                return null;

            Vector3f origin = new Vector3f();
            Vector3f direction = new Vector3f();
            camera.screenToRay(mouseX, mouseY, viewportWidth, viewportHeight, origin, direction);

            // plane from canvas transform
            Matrix4f modelMatrix = getModelMatrix();
            Vector3f planePoint = modelMatrix.getTranslation(new Vector3f());
            // The canvas plane passes through the node's world translation, and its normal is the
            // negated local +Z axis.
            Vector3f planeNormal = modelMatrix.positiveZ(new Vector3f()).negate();

            // A negative t means there is no hit in front of the ray origin, for example a ray
            // parallel to the plane or a plane behind the camera, so nothing is hovered.
            float t = Intersectionf.intersectRayPlane(origin, direction, planePoint, planeNormal, 0.001f);
            if(t < 0)
                return null;

            Vector3f position = new Vector3f(direction).mul(t).add(origin);

            // transform into canvas space
            Matrix4f inverseCanvasMatrix = new Matrix4f(getCanvasMatrix()).invert();
            // Inverting getCanvasMatrix undoes the model transform, the normalization and the Y
            // flip, which turns the world hit point into canvas units.
            Vector4f canvasPosition = new Vector4f(position.x, position.y, position.z, 1f).mul(inverseCanvasMatrix);

            mouseX = canvasPosition.x;
            mouseY = canvasPosition.y;
        }

        for(Node node : traverse(TraversalOrder.PRE))
        {
            // Skips inactive nodes and anything that is not a Widget; the pattern also binds
            // widget for the checks below.
            if(!node.isActiveInHierarchy() || !(node instanceof Widget widget))
                continue;

            if(!widget.isInteractable())
                continue;

            // The inverse widget matrix maps canvas units into the widget's unit square, so a
            // point inside it has both coordinates in [0, 1], edges included.
            Matrix3x2f inverseWidgetMatrix = new Matrix3x2f(widget.getWidgetMatrix()).invert();
            Vector2f local = inverseWidgetMatrix.transformPosition(new Vector2f(mouseX, mouseY));
            if(local.x >= 0 && local.x <= 1 && local.y >= 0 && local.y <= 1)
            {
                outLocalPosition.set(local);
                return widget;
            }
        }

        return null;
    }

    /**
     * SCREEN mode divides the viewport by the scale factor, so a 3840-pixel viewport at factor 2
     * resolves to 1920 units.
     */
    public float getResolvedWidth()
    {
        if(this.mode == CanvasMode.WORLD)
            return this.width;

        return Core.instance.getInputManager().getViewportWidth() / getScaleFactor();
    }

    public float getResolvedHeight()
    {
        if(this.mode == CanvasMode.WORLD)
            return this.height;

        return Core.instance.getInputManager().getViewportHeight() / getScaleFactor();
    }

    public CanvasMode getMode()
    {
        return this.mode;
    }

    /**
     * Interpolates between the width ratio and the height ratio by balance. With a 1280x1080
     * viewport and a 1920x1080 reference, scaleX is 0.667 and scaleY is 1, so balance 0.5 gives
     * 0.833.
     */
    public float getScaleFactor()
    {
        if(this.mode == CanvasMode.WORLD || this.scaleMode == ScaleMode.FIXED_PIXEL_SIZE)
            return 1;

        float scaleX = Core.instance.getInputManager().getViewportWidth() / this.referenceWidth;
        float scaleY = Core.instance.getInputManager().getViewportHeight() / this.referenceHeight;

        return org.joml.Math.lerp(scaleX, scaleY, this.balance);
    }

    /**
     * In WORLD mode the point is first shifted by half the size, then scaled by 1/max(width,
     * height) with Y negated, then the model matrix is applied. For width 200 and height 100,
     * canvas (200, 0) becomes (100, -50), then (0.5, 0.25) before the model transform.
     */
    public Matrix4f getCanvasMatrix()
    {
        if(this.mode == CanvasMode.SCREEN)
        {
            float scale = getScaleFactor();
            return new Matrix4f().scale(scale, scale, 1);
        }

        float resolvedWidth = getResolvedWidth();
        float resolvedHeight = getResolvedHeight();

        float normalization = org.joml.Math.max(resolvedWidth, resolvedHeight);
        return new Matrix4f(getModelMatrix()).scale(1f / normalization, -1f / normalization, 1f)
                .translate(-resolvedWidth * 0.5f, -resolvedHeight * 0.5f, 0);
    }
}
