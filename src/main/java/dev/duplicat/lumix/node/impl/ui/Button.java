/*
 * Swaps the texture of a linked image node to match the mouse state and runs its exported method
 * references when the mouse is released. The mouse callbacks only change the state field. setup
 * records the image's texture at that moment as the normal texture. Each update then pushes the
 * texture for the current state to the image.
 */
package dev.duplicat.lumix.node.impl.ui;

import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.MethodReference;
import dev.duplicat.lumix.node.NodeReference;

import java.util.ArrayList;
import java.util.List;

public class Button extends Widget {
    @Export
    private List<MethodReference> clickActions = new ArrayList<>();
    @Export
    private NodeReference<Image> imageReference;
    @Export
    private AssetReference<TextureAsset> hoveredReference;
    @Export
    private AssetReference<TextureAsset> pressedReference;

    private Image image;
    private AssetReference<TextureAsset> normalReference;
    private State state = State.NORMAL;

    public Button() {
        // Buttons start interactable, whereas a plain Widget's flag defaults to false.
        interactable = true;
    }

    @Override
    public void setup() {
        super.setup();

        // With no image reference, image stays null and update never touches a texture.
        if (imageReference != null) {
            image = imageReference.get();
            // The image's texture at setup is the fallback for every state, so it must be read
            // before update first overwrites it.
            normalReference = image.getTextureAssetReference();
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (image != null) {
            image.setTextureAsset(getActiveTexture());
        }
    }

    private AssetReference<TextureAsset> getActiveTexture() {
        return switch(state) {
            case NORMAL -> normalReference;
            // Hovered and pressed textures are optional and fall back to the normal texture when
            // unset.
            case HOVERED -> hoveredReference != null ? hoveredReference : normalReference;
            case PRESSED -> pressedReference != null ? pressedReference : normalReference;
        };
    }

    @Override
    public void onMouseEnter(float x, float y) {
        super.onMouseEnter(x, y);
        state = State.HOVERED;
    }

    @Override
    public void onMouseLeave(float x, float y) {
        super.onMouseLeave(x, y);
        state = State.NORMAL;
    }

    @Override
    public void onMouseClick(float x, float y) {
        super.onMouseClick(x, y);
        state = State.PRESSED;
    }

    @Override
    public void onMouseRelease(float x, float y) {
        super.onMouseRelease(x, y);
        // Release returns to HOVERED, not NORMAL; only onMouseLeave resets to NORMAL.
        state = State.HOVERED;

        // Actions run in list order on every release, and an empty list does nothing.
        for (MethodReference methodReference : clickActions) {
            methodReference.execute();
        }
    }

    public enum State {
        NORMAL, HOVERED, PRESSED
    }
}
