/*
 * Base UI node that computes its rectangle from anchors and offsets relative to its parent and
 * builds 2D transform matrices from it. Each execute recomputes x, y, width and height before
 * running the base node execute. A Widget parent supplies its cached size and a Canvas parent its
 * resolved size; any other parent gives a size of zero. The resolved matrix chains local
 * transforms up through Widget ancestors. The mouse callbacks are empty hooks that subclasses
 * override.
 */
package dev.duplicat.lumix.node.impl.ui;

import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.annotations.Range;
import dev.duplicat.lumix.node.impl.Canvas;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public class Widget extends Node {
    @Export
    @Range
    private Vector2f anchorMin = new Vector2f(0.5f);
    @Export
    @Range
    private Vector2f anchorMax = new Vector2f(0.5f);
    @Export
    private Vector2f offsetMin = new Vector2f(-50);
    @Export
    private Vector2f offsetMax = new Vector2f(50);
    @Export
    @Range
    private Vector2f pivot = new Vector2f(0.5f);
    @Export
    private float rotation;
    @Export
    private Vector2f scale = new Vector2f(1);
    @Export
    protected boolean interactable;

    /**
     * Cached rectangle in parent space, set only by updateLayout, and zero before it first runs.
     */
    private float x;
    private float y;
    private float width;
    private float height;

    @Override
    public void execute(float delta) {
        updateLayout();

        super.execute(delta);
    }

    private void updateLayout() {
        float parentWidth  = 0;
        float parentHeight = 0;

        Node parent = getParent();
        if (parent instanceof Widget parentWidget) {
            parentWidth  = parentWidget.width;
            parentHeight = parentWidget.height;
        } else if (parent instanceof Canvas canvas) {
            parentHeight = canvas.getResolvedHeight();
            parentWidth = canvas.getResolvedWidth();
        }

        // Anchors are fractions of the parent size and offsets add pixels. For a 200 by 100 parent
        // with the defaults, left = 100 - 50 = 50, top = 50 - 50 = 0, and width = height = 100.
        float anchorLeft   = anchorMin.x * parentWidth;
        float anchorTop    = anchorMin.y * parentHeight;
        float anchorRight  = anchorMax.x * parentWidth;
        float anchorBottom = anchorMax.y * parentHeight;

        float left   = anchorLeft   + offsetMin.x;
        float top    = anchorTop    + offsetMin.y;
        float right  = anchorRight  + offsetMax.x;
        float bottom = anchorBottom + offsetMax.y;

        this.x      = left;
        this.y      = top;
        this.width  = right  - left;
        this.height = bottom - top;
    }

    private Matrix3x2f getLocalMatrix() {
        // Recomputes the layout so the matrix reflects current anchors even between execute calls.
        updateLayout();

        float pivotOffsetX = pivot.x * width;
        float pivotOffsetY = pivot.y * height;

        // Moves to the box origin, then rotates (in degrees) and scales about the pivot, which is
        // given as a fraction of the box size.
        return new Matrix3x2f()
                .translate(x, y)
                .translate(pivotOffsetX, pivotOffsetY)
                .rotate(org.joml.Math.toRadians(rotation))
                .scale(scale.x, scale.y)
                .translate(-pivotOffsetX, -pivotOffsetY);
    }

    public Matrix3x2f getResolvedMatrix() {
        Matrix3x2f localMatrix = getLocalMatrix();

        Node parent = getParent();
        if (parent instanceof Widget parentWidget) {
            // Recursion stops at the first parent that is not a Widget, such as a Canvas, so that
            // parent adds no transform.
            return parentWidget.getResolvedMatrix().mul(localMatrix);
        }
        return localMatrix;
    }

    public Matrix3x2f getWidgetMatrix() {
        // Scaling by the box size maps the unit square 0 to 1 onto this widget's rectangle.
        return getResolvedMatrix().scale(width, height);
    }

    public void onMouseEnter(float x, float y) {

    }

    public void onMouseLeave(float x, float y) {

    }

    public void onMouseClick(float x, float y) {

    }

    public void onMouseRelease(float x, float y) {

    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setAnchor(Vector2f anchor) {
        // Collapsing both anchors to one point makes the widget's size come only from its offsets.
        anchorMin.set(anchor);
        anchorMax.set(anchor);
    }

    public void setAnchorMin(Vector2f anchorMin) {
        // The value is copied into the existing vector, so later changes to the argument do not
        // affect the widget.
        this.anchorMin.set(anchorMin);
    }

    public void setAnchorMax(Vector2f anchorMax) {
        this.anchorMax.set(anchorMax);
    }

    public void setOffsetMin(Vector2f offsetMin) {
        this.offsetMin.set(offsetMin);
    }

    public void setOffsetMax(Vector2f offsetMax) {
        this.offsetMax.set(offsetMax);
    }

    public boolean isInteractable() {
        return interactable;
    }
}
