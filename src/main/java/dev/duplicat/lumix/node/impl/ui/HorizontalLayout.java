/*
 * Lays out this node's widget children in one row, in child order, each time it executes. It runs
 * after the base execute, so it uses this widget's freshly computed width and height. The whole
 * row is aligned horizontally as one block, and each child is aligned vertically on its own. Each
 * child is pinned by zero anchors and absolute offsets.
 */
package dev.duplicat.lumix.node.impl.ui;

import dev.duplicat.lumix.node.Export;

import java.util.List;

import org.joml.Vector2f;

public class HorizontalLayout extends Widget {
    @Export
    private float spacing;
    @Export
    private Alignment horizontalAlignment = Alignment.CENTER;
    @Export
    private Alignment verticalAlignment = Alignment.CENTER;

    @Override
    public void execute(float delta) {
        super.execute(delta);
        updateChildrenLayout();
    }

    private void updateChildrenLayout() {
        // Children that are not widgets are skipped and take no space.
        List<Widget> widgets = getChildren().stream()
                .filter(Widget.class::isInstance)
                .map(Widget.class::cast)
                .toList();

        if (widgets.isEmpty()) {
            return;
        }

        float totalWidth = 0f;
        for (Widget widget : widgets) {
            totalWidth += widget.getWidth();
        }

        // Spacing goes only between children: three 30-wide children with spacing 10 give 90 + 20
        // = 110.
        totalWidth += spacing * (widgets.size() - 1);
        float x = horizontalAlignment.resolve(totalWidth, getWidth());

        for (Widget widget : widgets) {
            float childWidth  = widget.getWidth();
            float childHeight = widget.getHeight();
            float y = verticalAlignment.resolve(childHeight, getHeight());

            // Zero anchors make the offsets absolute positions in this widget's box and override
            // the child's own anchors.
            widget.setAnchorMin(new Vector2f(0f, 0f));
            widget.setAnchorMax(new Vector2f(0f, 0f));
            widget.setOffsetMin(new Vector2f(x, y));
            widget.setOffsetMax(new Vector2f(x + childWidth, y + childHeight));

            x += childWidth + spacing;
        }
    }
}
