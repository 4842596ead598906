/*
 * Renders a screen Canvas in a 1000×700 window and checks pixels read back from the back buffer.
 * The test builds textures from generated PNGs and lays out widgets with anchors (fractions of the
 * parent, y growing downward) plus pixel offsets. It then writes the game and runs frames through
 * script, which calls one step every third frame. The steps check colours at worked-out points,
 * fire cursor and mouse events, and read the Target's hit count. Together they check the button's
 * normal, hovered and pressed textures and its click on release. Failures inside steps are
 * gathered in a list instead of being thrown out of the loop.
 */
package dev.duplicat.lumix.ui;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.FontAsset;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.event.Event;
import dev.duplicat.lumix.event.impl.input.CursorPositionEvent;
import dev.duplicat.lumix.event.impl.input.MousePressEvent;
import dev.duplicat.lumix.log.LogEntry;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.MethodReference;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.NodeReference;
import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Canvas;
import dev.duplicat.lumix.node.impl.ui.Alignment;
import dev.duplicat.lumix.node.impl.ui.Button;
import dev.duplicat.lumix.node.impl.ui.Image;
import dev.duplicat.lumix.node.impl.ui.Slider;
import dev.duplicat.lumix.node.impl.ui.Text;
import dev.duplicat.lumix.node.impl.ui.VerticalLayout;
import dev.duplicat.lumix.node.impl.ui.Widget;
import dev.duplicat.lumix.project.GameProject;
import dev.duplicat.lumix.util.FontLoader;
import org.joml.Vector2f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.BufferUtils;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import static dev.duplicat.lumix.TestGame.set;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.GLFW_PRESS;
import static org.lwjgl.glfw.GLFW.GLFW_RELEASE;
import static org.lwjgl.opengl.GL11.*;

/** A screen canvas draws images, text, a layout and a slider where their anchors put them; a button reacts to the mouse. */
public class UiTest {

    // Ships with the machine image (Debian fonts-dejavu-core, pulled in by fontconfig for the JDK); Temurin ships no font
    static final Path FONT = Path.of("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    /**
     * No texture or other widget uses these colours, so a match can only come from the intended
     * widget.
     */
    static final Color MAGENTA = new Color(255, 0, 255), ORANGE = new Color(255, 128, 0);

    @TempDir
    Path folder;

    /**
     * The Button's MethodReference names "hit" on this node's id, and hits counts the calls.
     */
    public static class Target extends Node {
        public int hits;

        public void hit() {
            hits++;
        }
    }

    @Test
    void canvasDrawsWidgetsAndButtonAnswersMouse() throws IOException {
        Core core = new Core(Core.RunMode.GAME);
        core.getProjectManager().openProject(new GameProject(folder));
        // A 20 px image with a 5 px red frame around a 10 px blue middle; slices of 0.25 cut at
        // those 5 px.
        TextureAsset sliced = texture("sliced", 20, 5, Color.RED, Color.BLUE);
        set(sliced, "mode", TextureAsset.TextureMode.NINE_SLICE);
        for (String side : new String[]{"sliceLeft", "sliceTop", "sliceRight", "sliceBottom"}) set(sliced, side, 0.25f);
        core.getAssetManager().create(sliced);
        // Size 2 with no border, so every pixel is the middle colour.
        TextureAsset normal = create(texture("normal", 2, 0, Color.RED, Color.RED));
        TextureAsset hovered = create(texture("hovered", 2, 0, Color.GREEN, Color.GREEN));
        TextureAsset pressed = create(texture("pressed", 2, 0, Color.BLUE, Color.BLUE));
        FontAsset font = FontLoader.loadFont(Files.copy(FONT, folder.resolve("DejaVuSans.ttf")));
        core.getAssetManager().create(font);

        Node root = new Node("Root");
        root.addChild(new Camera("Camera"));
        Target target = new Target();
        root.addChild(target);
        Canvas canvas = new Canvas();
        root.addChild(canvas);

        // Anchored at the bottom right, spanning x 890..990 and y 640..690.
        Image tinted = place(canvas, new Image(), 1, 1, 1, 1, -110, -60, -10, -10);
        set(tinted, "tint", Color.GREEN);
        // Anchored at the top left, spanning x 10..210 and y 10..110; cornerScale 2 draws the 5 px
        // corners 10 px wide.
        Image slicedImage = place(canvas, new Image(), 0, 0, 0, 0, 10, 10, 210, 110);
        set(slicedImage, "textureAsset", new AssetReference<>(sliced.getId(), TextureAsset.class));
        set(slicedImage, "renderMode", Image.RenderMode.NINE_SLICE);
        set(slicedImage, "cornerScale", 2f);

        // Box 300..700 by 300..400 around the window centre.
        text(canvas, font, "Lumix", 64, Color.YELLOW, 0.5f, 0.5f, -200, -50, 200, 50);
        // Box x 700..990, y 320..380, at the middle of the right edge.
        Text ended = text(canvas, font, "HI", 40, Color.WHITE, 1, 0.5f, -300, -30, -10, 30);
        set(ended, "horizontalAlignment", Alignment.END);
        set(ended, "verticalAlignment", Alignment.START);

        // Box x 10..210, y 590..690; the point (110,640) used by the steps lies inside it.
        Button button = place(canvas, new Button(), 0, 1, 0, 1, 10, -110, 210, -10);
        Image face = place(button, new Image(), 0, 0, 1, 1, 0, 0, 0, 0);
        set(face, "textureAsset", new AssetReference<>(normal.getId(), TextureAsset.class));
        set(button, "imageReference", new NodeReference<>(face.getId(), Image.class));
        set(button, "hoveredReference", new AssetReference<>(hovered.getId(), TextureAsset.class));
        set(button, "pressedReference", new AssetReference<>(pressed.getId(), TextureAsset.class));
        MethodReference click = new MethodReference(target.getId());
        click.setMethodName("hit");
        set(button, "clickActions", new ArrayList<>(List.of(click)));
        // a button with only its normal texture keeps it when hovered or pressed
        Button plain = place(canvas, new Button(), 0.5f, 1, 0.5f, 1, 50, -100, 150, -10);
        // Fills the plain button, whose box is x 550..650, y 600..690 and covers (600,650).
        Image plainFace = place(plain, new Image(), 0, 0, 1, 1, 0, 0, 0, 0);
        set(plainFace, "textureAsset", new AssetReference<>(normal.getId(), TextureAsset.class));
        set(plain, "imageReference", new NodeReference<>(plainFace.getId(), Image.class));

        // Box x 450..550, y 10..210. The two 40 px children plus 10 px spacing span 90 px, centred
        // from 65 to 155: magenta 65..105 and cyan 115..155.
        VerticalLayout layout = place(canvas, new VerticalLayout(), 0.5f, 0, 0.5f, 0, -50, 10, 50, 210);
        set(layout, "spacing", 10f);
        set(place(layout, new Image(), 0.5f, 0.5f, 0.5f, 0.5f, -50, -20, 50, 20), "tint", MAGENTA);
        set(place(layout, new Image(), 0.5f, 0.5f, 0.5f, 0.5f, -50, -20, 50, 20), "tint", Color.CYAN);

        // Box x 790..990, y 10..40; progress 0.25 fills x 790..840.
        Slider slider = place(canvas, new Slider(), 1, 0, 1, 0, -210, 10, -10, 40);
        Image fill = place(slider, new Image(), 0, 0, 1, 1, 0, 0, 0, 0);
        set(fill, "tint", ORANGE);
        set(slider, "fillReference", new NodeReference<>(fill.getId(), Image.class));
        set(slider, "progress", 0.25f);

        TestGame.writeGame(core, folder, root, settings -> {});
        List<String> failures = new ArrayList<>();
        // Hit counts after the press, after the release, and after the plain button's press and
        // release.
        int[] hits = new int[3];
        TestGame.run(core, folder, 24, script(failures,
                frame -> {
                    assertEquals(1000, core.getWindow().getWidth());
                    assertEquals(700, core.getWindow().getHeight());
                    // Step 0, run at frame 2.
                    Frame f = new Frame(core);
                    // tint, anchored bottom right
                    f.expect(Color.GREEN, 940, 665);
                    f.expectNot(Color.GREEN, 880, 665);
                    // nine-slice: 10 px borders keep their size, the middle stretches
                    f.expect(Color.RED, 14, 60);
                    f.expect(Color.BLUE, 30, 60);
                    f.expect(Color.RED, 110, 14);
                    f.expect(Color.BLUE, 110, 30);
                    // layout stacks 40 + 10 + 40 in the middle of its 200 px
                    f.expect(MAGENTA, 500, 85);
                    f.expect(Color.CYAN, 500, 135);
                    f.expectNot(MAGENTA, 500, 60);
                    // slider fill covers a quarter
                    f.expect(ORANGE, 800, 25);
                    f.expectNot(ORANGE, 880, 25);
                    // text: centred in its box, glyph ink at the font size
                    int[] ink = f.ink(Color.YELLOW, 0, 0, 1000, 700);
                    // ink is {left, top, right, bottom}, and all of it must lie inside the
                    // 300..700 by 300..400 box.
                    assertTrue(ink[0] >= 300 && ink[2] <= 700 && ink[1] >= 300 && ink[3] <= 400, "yellow ink " + Arrays.toString(ink));
                    assertEquals(500, (ink[0] + ink[2]) / 2f, 6);
                    assertEquals(350, (ink[1] + ink[3]) / 2f, 8);
                    assertEquals(0.62 * 64, ink[3] - ink[1], 8);
                    // text aligned to the end and the top of its box
                    int[] endInk = f.ink(Color.WHITE, 690, 310, 1000, 390);
                    // The right edge meets the box's end at 990, and the top lies near the box top
                    // at 320.
                    assertEquals(990, endInk[2], 6);
                    assertEquals(327, endInk[1], 6);
                    f.expect(Color.RED, 110, 640);
                    // Moves the cursor over the red button so the next step sees it hovered.
                    fire(core, new CursorPositionEvent(110, 640));
                },
                frame -> {
                    new Frame(core).expect(Color.GREEN, 110, 640);
                    // A press while hovered should turn the face blue.
                    fire(core, new MousePressEvent(0, GLFW_PRESS));
                },
                frame -> {
                    new Frame(core).expect(Color.BLUE, 110, 640);
                    // Still zero here, because the click fires on release, not on press.
                    hits[0] = core.getStageManager().get().findNodeByType(Target.class).hits;
                    fire(core, new MousePressEvent(0, GLFW_RELEASE));
                },
                frame -> {
                    // Released while still hovered: green again, and one hit.
                    new Frame(core).expect(Color.GREEN, 110, 640);
                    hits[1] = core.getStageManager().get().findNodeByType(Target.class).hits;
                    fire(core, new CursorPositionEvent(600, 650));
                },
                frame -> {
                    // left, and over a button that has no click action and no hovered or pressed texture
                    Frame f = new Frame(core);
                    // The first button is back to red once the cursor leaves it, and the plain one
                    // stays red while hovered.
                    f.expect(Color.RED, 110, 640);
                    f.expect(Color.RED, 600, 650);
                    fire(core, new MousePressEvent(0, GLFW_PRESS));
                },
                frame -> {
                    // Pressing the plain button keeps its normal texture, and with no click
                    // actions, hits stays 1.
                    new Frame(core).expect(Color.RED, 600, 650);
                    fire(core, new MousePressEvent(0, GLFW_RELEASE));
                },
                frame -> hits[2] = core.getStageManager().get().findNodeByType(Target.class).hits));

        // Empty when every step ran without an assertion failing.
        assertEquals(List.of(), failures);
        assertArrayEquals(new int[]{0, 1, 1}, hits);
        // A case-insensitive, multi-line match for any ERROR entry mentioning uniform or shader.
        assertEquals(List.of(), core.getLogManager().getLogEntries().stream()
                .filter(e -> e.getLevel() == LogType.ERROR && e.getMessage().matches("(?is).*(uniform|shader).*")).map(LogEntry::getMessage).toList());
    }

    interface Step {
        void run(int frame);
    }

    // Runs one step every third frame from frame 2, so each input has two updates to show; records failures
    static IntPredicate script(List<String> failures, Step... steps) {
        return frame -> {
            // Frames 2, 5, 8 ... map to steps 0, 1, 2 ...; with seven steps, the last runs at
            // frame 20, within the 24 frames.
            int step = (frame - 2) / 3;
            // Frames before 2 and frames between steps run nothing.
            if (frame < 2 || (frame - 2) % 3 != 0) return true;
            try {
                steps[step].run(frame);
            } catch (Throwable t) {
                failures.add("step " + step + ": " + t.getMessage());
                return false;
            }
            // Returns false once the last step has run.
            return step + 1 < steps.length;
        };
    }

    static void fire(Core core, Event event) {
        core.getEventBus().fire(event);
    }

    /**
     * Anchors are fractions of the parent box, and offsets are pixels added to the anchored
     * corners: anchors (1,1) with offsets -110,-60 to -10,-10 in 1000×700 give x 890..990, y
     * 640..690.
     */
    static <W extends Widget> W place(Node parent, W widget, float ax0, float ay0, float ax1, float ay1, float ox0, float oy0, float ox1, float oy1) {
        widget.setAnchorMin(new Vector2f(ax0, ay0));
        widget.setAnchorMax(new Vector2f(ax1, ay1));
        widget.setOffsetMin(new Vector2f(ox0, oy0));
        widget.setOffsetMax(new Vector2f(ox1, oy1));
        parent.addChild(widget);
        return widget;
    }

    /**
     * The min and max anchors share one point, so the box is just the offsets around it.
     */
    static Text text(Node parent, FontAsset font, String value, float size, Color color, float ax, float ay, float ox0, float oy0, float ox1, float oy1) {
        Text text = place(parent, new Text(), ax, ay, ax, ay, ox0, oy0, ox1, oy1);
        set(text, "text", value);
        set(text, "fontAsset", new AssetReference<>(font.getId(), FontAsset.class));
        set(text, "fontSize", size);
        set(text, "color", color);
        return text;
    }

    TextureAsset texture(String name, int size, int border, Color edge, Color middle) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++) {
                // Uses the distance to the nearest edge: with size 20 and border 5, pixels 0..4
                // and 15..19 on either axis take the edge colour.
                boolean inBorder = Math.min(Math.min(x, y), Math.min(size - 1 - x, size - 1 - y)) < border;
                image.setRGB(x, y, (inBorder ? edge : middle).getRGB());
            }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Not registered with the asset manager here; callers create it, either directly or
        // through create.
        TextureAsset asset = new TextureAsset(folder.resolve(name + ".xtex"));
        asset.setData(png.toByteArray());
        return asset;
    }

    /**
     * Uses the static Core.instance, so a Core must already exist.
     */
    static TextureAsset create(TextureAsset asset) {
        Core.instance.getAssetManager().create(asset);
        return asset;
    }

    // The frame as drawn so far, read from the back buffer; coordinates from the top left
    static class Frame {
        final int width, height;
        final ByteBuffer pixels;

        Frame(Core core) {
            width = core.getWindow().getWidth();
            height = core.getWindow().getHeight();
            // Four bytes per pixel, in RGBA order.
            pixels = BufferUtils.createByteBuffer(width * height * 4);
            glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        }

        Color at(int x, int y) {
            // glReadPixels rows start at the bottom, so y from the top is flipped: y = 0 reads row
            // 699 of a 700 px frame.
            int i = ((height - 1 - y) * width + x) * 4;
            // & 255 turns signed bytes into 0..255; alpha is ignored.
            return new Color(pixels.get(i) & 255, pixels.get(i + 1) & 255, pixels.get(i + 2) & 255);
        }

        static boolean near(Color a, Color b) {
            // A difference of up to 11 per channel still counts as a match.
            return Math.abs(a.getRed() - b.getRed()) < 12 && Math.abs(a.getGreen() - b.getGreen()) < 12 && Math.abs(a.getBlue() - b.getBlue()) < 12;
        }

        void expect(Color color, int x, int y) {
            assertTrue(near(color, at(x, y)), "at " + x + "," + y + " expected " + color + " got " + at(x, y));
        }

        void expectNot(Color color, int x, int y) {
            assertFalse(near(color, at(x, y)), "at " + x + "," + y + " unexpected " + color);
        }

        // Bounding box {left, top, right, bottom} of the pixels near the colour within the area
        int[] ink(Color color, int x0, int y0, int x1, int y1) {
            // The box starts inverted, left at x1 and right at x0, so the first match sets both;
            // if nothing matches, left stays above right and the assertion below fails.
            int[] box = {x1, y1, x0, y0};
            for (int y = y0; y < y1; y++)
                for (int x = x0; x < x1; x++)
                    if (near(color, at(x, y))) {
                        box[0] = Math.min(box[0], x);
                        box[1] = Math.min(box[1], y);
                        box[2] = Math.max(box[2], x);
                        box[3] = Math.max(box[3], y);
                    }
            assertTrue(box[0] <= box[2], "no " + color + " ink");
            return box;
        }
    }
}
