/*
 * Writes source files into a temporary game folder, turns each one into assets through
 * ModelLoader, ImageLoader and FontLoader, and registers them with the asset manager of a game
 * opened on that folder. A second game opened on the same folder then reads the assets back, so
 * the assertions check the assets as they are reloaded from the folder. The second test gives the
 * loaders missing and unparseable files. It checks the returned nulls, the logged messages and
 * their levels, and that no template was registered. Each test gets its own fresh folder.
 */
package dev.duplicat.lumix.util;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.asset.AssetManager;
import dev.duplicat.lumix.asset.impl.FontAsset;
import dev.duplicat.lumix.asset.impl.MaterialAsset;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Surface;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.stb.STBTTFontinfo;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.stb.STBTruetype.stbtt_InitFont;

/** A model file becomes mesh, material and texture assets and a prefab of surfaces; an image a texture; a font a font asset. */
class ImportTest {

    /** Shipped by Debian's fonts-dejavu-core, which the machine's OpenJDK pulls in (libfontconfig1 -> fontconfig-config). */
    private static final Path FONT = Path.of("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    /**
     * Two objects, each with one material from crate.mtl. Face indices count across the whole
     * file, so Right's face 4/1/1 5/2/1 6/3/1 uses its own three vertices but reuses Left's
     * texture coordinates and its single normal.
     */
    private static final String OBJ = """
            mtllib crate.mtl
            o Left
            v 0 0 0
            v 1 0 0
            v 0 1 0
            vt 0 0
            vt 1 0
            vt 0 1
            vn 0 0 1
            usemtl Red
            f 1/1/1 2/2/1 3/3/1
            o Right
            v 2 0 0
            v 3 0 0
            v 2 1 0
            usemtl Blue
            f 4/1/1 5/2/1 6/3/1
            """;

    /**
     * JUnit injects a new empty directory for each test; it serves as the game folder both when
     * assets are written and when the game is reopened.
     */
    @TempDir
    Path folder;

    /**
     * Writes a PNG one pixel high with one pixel per ARGB value, so the image width equals the
     * number of values passed.
     */
    private static void writePng(Path path, int... argb) throws IOException {
        BufferedImage image = new BufferedImage(argb.length, 1, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < argb.length; x++) {
            image.setRGB(x, 0, argb[x]);
        }
        ImageIO.write(image, "png", path.toFile());
    }

    /** The decoded pixel at x of the first row, as 0xRRGGBBAA. */
    private static int pixel(TextureAsset texture, int x) {
        // Decoding first fills getDecoded with four bytes per pixel. Bytes x*4 to x*4+3 are
        // shifted in one by one, and the mask keeps a negative byte from sign-extending over the
        // bits already built.
        texture.decode();
        int rgba = 0;
        for (int i = 0; i < 4; i++) {
            rgba = rgba << 8 | texture.getDecoded().get(x * 4 + i) & 0xFF;
        }
        return rgba;
    }

    @Test
    void modelImageAndFontBecomeAssetsTheGameLoads() throws IOException {
        AssetManager assets = TestGame.open(folder).getAssetManager();
        writePng(folder.resolve("brick.png"), 0xFFFF0000);
        Files.writeString(folder.resolve("crate.mtl"), "newmtl Red\nKd 1 0 0\nmap_Kd brick.png\nnewmtl Blue\nKd 0 0 1\n");
        Files.writeString(folder.resolve("crate.obj"), OBJ);
        // Nothing is asserted on the returned asset here; its effects are checked only after the
        // folder is reopened below.
        assets.create(ModelLoader.loadModel(folder.resolve("crate.obj")));
        // A bare model with no material library, normals or texture coordinates. It is only
        // loaded, never registered, and its vertices must come out in file order.
        Files.writeString(folder.resolve("flat.obj"), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        Surface flat = (Surface) ModelLoader.loadModel(folder.resolve("flat.obj")).getRoot().getChildren().getFirst();
        assertArrayEquals(new float[]{0, 0, 0, 1, 0, 0, 0, 1, 0}, flat.getMeshData().getVertices());
        writePng(folder.resolve("grass.png"), 0xFF00FF00, 0xFFFFFFFF);
        assets.create(ImageLoader.loadImage(folder.resolve("grass.png")));
        Files.copy(FONT, folder.resolve("sans.ttf"));
        assets.create(FontLoader.loadFont(folder.resolve("sans.ttf")));

        // A second game on the same folder sees only what the first manager saved there.
        AssetManager loaded = TestGame.open(folder).getAssetManager();
        // Assets made from crate.obj are found under a crate folder named after the model file,
        // and the prefab root is also named crate.
        Node root = loaded.getTemplate(Path.of("crate/crate.xpfb"), PrefabAsset.class).getRoot();
        assertEquals("crate", root.getName());
        assertEquals(List.of("Left", "Right"), root.getChildren().stream().map(Node::getName).toList());
        Surface left = (Surface) root.getChildren().get(0);
        Surface right = (Surface) root.getChildren().get(1);

        MeshAsset mesh = left.getMeshData();
        assertEquals(Path.of("crate/Left.xmesh"), mesh.getAssetPath());
        assertArrayEquals(new float[]{0, 0, 0, 1, 0, 0, 0, 1, 0}, mesh.getVertices());
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 1}, mesh.getNormals());
        // Each V is flipped to 1 - V: vt 0 0, 1 0 and 0 1 become (0,1), (1,1) and (0,0).
        assertArrayEquals(new float[]{0, 1, 1, 1, 0, 0}, mesh.getUV());
        assertArrayEquals(new int[]{0, 1, 2}, mesh.getIndices());
        // Left spans x and y from 0 to 1, which gives a max of (1,1,0); Right starts at vertex 2 0
        // 0, which gives its min of (2,0,0).
        assertEquals(new Vector3f(1, 1, 0), mesh.getAabbMax());
        assertEquals(new Vector3f(2, 0, 0), right.getMeshData().getAabbMin());

        MaterialAsset red = left.getMaterialData();
        assertEquals(Path.of("crate/Red.xmat"), red.getAssetPath());
        assertEquals(Color.RED, red.getAlbedoColor());
        // The texture named by map_Kd is saved at the folder root, not beside the material under
        // crate.
        assertEquals(Path.of("brick.xtex"), red.getAlbedoMap().getAssetPath());
        // The ARGB value 0xFFFF0000 written to brick.png reads back as RGBA 0xFF0000FF: the red
        // byte comes first and alpha last.
        assertEquals(0xFF0000FF, pixel(red.getAlbedoMap(), 0));
        assertEquals(Color.BLUE, right.getMaterialData().getAlbedoColor());
        // Blue's material has a diffuse colour but no map_Kd, so no texture is attached.
        assertNull(right.getMaterialData().getAlbedoMap());

        TextureAsset grass = loaded.getTemplate(Path.of("grass.xtex"), TextureAsset.class);
        // The first grass pixel, ARGB 0xFF00FF00, reads back as 0x00FF00FF and the second, opaque
        // white, as 0xFFFFFFFF. The width of 2 comes from the two pixels written.
        assertEquals(0x00FF00FF, pixel(grass, 0));
        assertEquals(2, grass.getWidth());
        assertEquals(0xFFFFFFFF, pixel(grass, 1));

        FontAsset font = loaded.getTemplate(Path.of("sans.xfont"), FontAsset.class);
        // The font asset keeps the file's bytes unchanged, and stb_truetype must accept its
        // decoded buffer as a font.
        assertArrayEquals(Files.readAllBytes(FONT), font.getData());
        font.decode();
        assertTrue(stbtt_InitFont(STBTTFontinfo.create(), font.getDecoded()));
    }

    @Test
    void unreadableFilesAreLoggedAndGiveNoAsset() throws IOException {
        Core core = TestGame.open(folder);
        // This file exists but is not a model, unlike missing.obj, so the two model calls fail in
        // different ways.
        Files.writeString(folder.resolve("notes.xyz"), "not a model");

        assertNull(ModelLoader.loadModel(folder.resolve("missing.obj")));
        assertNull(ModelLoader.loadModel(folder.resolve("notes.xyz")));
        assertNull(ImageLoader.loadImage(folder.resolve("missing.png")));
        assertNull(FontLoader.loadFont(folder.resolve("missing.ttf")));

        // skip(1) leaves out the first log entry. The regex drops a trailing quoted path, so
        // "Unable to load model '…/notes.xyz'" compares as "Unable to load model".
        assertEquals(List.of("Model path does not exist", "Unable to load model", "Unable to load image", "Unable to load font"),
                core.getLogManager().getLogEntries().stream().skip(1).map(e -> e.getMessage().replaceAll(" '.*'$", "")).toList());
        // Two entries of the log are warnings and two are errors.
        assertEquals(2, core.getLogManager().getLogLevelCount(LogType.WARNING));
        assertEquals(2, core.getLogManager().getLogLevelCount(LogType.ERROR));
        // No failed load may leave a template in the asset manager.
        assertTrue(core.getAssetManager().getAllTemplates().isEmpty());
    }
}
