/*
 * Tests AssetManager on a temporary folder opened as a game project through TestGame.open. The
 * round-trip test creates one asset of each type, some pointing at others by AssetReference. It
 * then opens a second Core on the same folder and checks that the loaded templates keep every
 * value and resolve references to the same loaded instances. The other tests cover name
 * collisions, moving, renaming and removing files, look-ups by id, path and type, copies made by
 * instantiate, and files that no loader handles.
 */
package dev.duplicat.lumix.asset;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.asset.impl.CubemapAsset;
import dev.duplicat.lumix.asset.impl.FontAsset;
import dev.duplicat.lumix.asset.impl.MaterialAsset;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.asset.impl.SceneAsset;
import dev.duplicat.lumix.asset.impl.SettingsAsset;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.event.impl.stage.SaveAssetEvent;
import dev.duplicat.lumix.log.LogEntry;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.node.impl.Surface;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Every asset type is written through its loader and loaded back when the game opens; create, move, rename, remove, look-ups, instantiate. */
class AssetManagerTest {

    @TempDir
    Path folder;

    /**
     * A triangle in the z=0 plane with corners (0,0,0), (1,0,0) and (0,1,0), normals along +z and
     * indices 0,1,2. The two trailing float channels are empty, and the bounds run from the origin
     * to (1,1,0), matching the corners.
     */
    private static MeshAsset triangle(Path path) {
        return new MeshAsset(path, new float[]{0, 0, 0, 1, 0, 0, 0, 1, 0}, new float[]{0, 0, 1, 0, 0, 1, 0, 0, 1},
                new float[]{0, 0, 1, 0, 0, 1}, new int[]{0, 1, 2}, new float[0], new float[0], new Vector3f(), new Vector3f(1, 1, 0));
    }

    /**
     * True when any entry in the core's log has exactly this level and a message containing the
     * text.
     */
    private static boolean logged(Core core, LogType level, String text) {
        return core.getLogManager().getLogEntries().stream().anyMatch(e -> e.getLevel() == level && e.getMessage().contains(text));
    }

    @Test
    void everyAssetTypeIsWrittenAndLoadedBackByTheGame() throws IOException {
        Core core = TestGame.open(folder);
        AssetManager assets = core.getAssetManager();

        // A 2x1 image, opaque red on the left and opaque blue on the right, encoded as PNG in
        // memory so the texture holds real file bytes.
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFFFF0000);
        image.setRGB(1, 0, 0xFF0000FF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The path has no extension; create appends .xtex, as the check on the loaded asset shows.
        TextureAsset texture = new TextureAsset(folder.resolve("textures/brick"));
        texture.setData(png.toByteArray());
        // The mode and slice fields have no setters and are set by reflection.
        TestGame.set(texture, "mode", TextureAsset.TextureMode.NINE_SLICE);
        TestGame.set(texture, "sliceLeft", 0.25f);
        assets.create(texture);
        // This one reference is shared by the material and all six cubemap faces, so the loaded
        // side can check with assertSame that every use resolves to one instance.
        AssetReference<TextureAsset> textureRef = new AssetReference<>(texture.getId(), TextureAsset.class);

        MaterialAsset material = new MaterialAsset(folder.resolve("brick"));
        material.setAlbedoColor(new Color(200, 100, 50, 128));
        material.setAlbedoMap(textureRef);
        material.setRoughness(0.75f);
        TestGame.set(material, "cullMode", MaterialAsset.CullMode.OFF);
        assets.create(material);

        MeshAsset mesh = triangle(folder.resolve("tri"));
        assets.create(mesh);

        CubemapAsset cubemap = new CubemapAsset(folder.resolve("sky"));
        // The face names are the cubemap's field names for TestGame.set.
        for (String face : List.of("right", "left", "top", "bottom", "front", "back")) {
            TestGame.set(cubemap, face, textureRef);
        }
        assets.create(cubemap);

        Node3D model = new Node3D("Model");
        Surface body = new Surface("Body");
        body.setMeshAsset(new AssetReference<>(mesh.getId(), MeshAsset.class));
        body.setMaterialAsset(new AssetReference<>(material.getId(), MaterialAsset.class));
        model.addChild(body);
        PrefabAsset prefab = new PrefabAsset(folder.resolve("model"), model);
        assets.create(prefab);

        Node root = new Node("Root");
        root.addChild(new Camera("Camera"));
        SceneAsset scene = new SceneAsset(folder.resolve("main"), root);
        assets.create(scene);

        SettingsAsset settings = new SettingsAsset(folder.resolve("game"));
        TestGame.set(settings, "mainScene", new AssetReference<>(scene.getId(), SceneAsset.class));
        TestGame.set(settings, "tags", new ArrayList<>(List.of("Player")));
        assets.create(settings);

        FontAsset font = new FontAsset(folder.resolve("sans"));
        font.setData(new byte[]{0, 1, 2, (byte) 255});
        assets.create(font);

        List<AssetID> saved = new ArrayList<>();
        // Registered after all the creates, so the list only records the explicit save. Saving the
        // dirty material must fire exactly one event with its id and clear its dirty flag.
        core.getEventBus().register(SaveAssetEvent.class, event -> saved.add(event.getAssetID()));
        material.setMetallic(0.5f);
        material.markDirty();
        material.save();
        assertEquals(List.of(material.getId()), saved);
        assertFalse(material.isDirty());

        // A fresh Core reads everything back from disk. The 8 templates are the texture, material,
        // mesh, cubemap, prefab, scene, settings and font.
        Core game = TestGame.open(folder);
        AssetManager loaded = game.getAssetManager();
        assertEquals(8, loaded.getAllTemplates().size());

        TextureAsset brick = loaded.getTemplate(texture.getId(), TextureAsset.class);
        assertEquals(Path.of("textures/brick.xtex"), brick.getAssetPath());
        assertEquals(TextureAsset.TextureMode.NINE_SLICE, brick.getMode());
        assertEquals(0.25f, brick.getSliceLeft());
        // Decoding must happen before width and pixels are read. The expected bytes are red then
        // blue, 4 bytes per pixel: 255,0,0,255 and 0,0,255,255.
        brick.decode();
        assertEquals(2, brick.getWidth());
        ByteBuffer pixels = brick.getDecoded();
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255, 0, 0, (byte) 255, (byte) 255},
                new byte[]{pixels.get(0), pixels.get(1), pixels.get(2), pixels.get(3), pixels.get(4), pixels.get(5), pixels.get(6), pixels.get(7)});

        MaterialAsset mat = loaded.getTemplate(material.getId(), MaterialAsset.class);
        assertEquals(new Color(200, 100, 50, 128), mat.getAlbedoColor());
        assertSame(brick, mat.getAlbedoMap());
        // Metallic was only changed before the explicit save, so 0.5 here shows that the save
        // wrote the change to the file.
        assertEquals(0.5f, mat.getMetallic());
        assertEquals(0.75f, mat.getRoughness());
        assertEquals(MaterialAsset.CullMode.OFF, mat.getCullMode());

        MeshAsset tri = loaded.getTemplate(mesh.getId(), MeshAsset.class);
        assertArrayEquals(mesh.getVertices(), tri.getVertices());
        assertArrayEquals(mesh.getNormals(), tri.getNormals());
        assertArrayEquals(mesh.getUV(), tri.getUV());
        assertArrayEquals(mesh.getIndices(), tri.getIndices());
        assertEquals(new Vector3f(1, 1, 0), tri.getAabbMax());

        CubemapAsset sky = loaded.getTemplate(cubemap.getId(), CubemapAsset.class);
        for (TextureAsset face : List.of(sky.getRight(), sky.getLeft(), sky.getTop(), sky.getBottom(), sky.getFront(), sky.getBack())) {
            assertSame(brick, face);
        }

        Node prefabRoot = loaded.getTemplate(prefab.getId(), PrefabAsset.class).getRoot();
        assertEquals("Model", prefabRoot.getName());
        Surface surface = assertInstanceOf(Surface.class, prefabRoot.getChildren().getFirst());
        assertEquals("Body", surface.getName());
        // The surface resolves its mesh and material references to the same template objects that
        // the look-ups by id return.
        assertSame(tri, surface.getMeshData());
        assertSame(mat, surface.getMaterialData());

        Node sceneRoot = loaded.getTemplate(scene.getId(), SceneAsset.class).getRoot();
        assertEquals("Camera", assertInstanceOf(Camera.class, sceneRoot.getChildren().getFirst()).getName());

        SettingsAsset gameSettings = game.getProjectManager().getCurrentProject().getProjectSettings();
        assertEquals(scene.getId(), gameSettings.getMainScene().get().getId());
        assertEquals(List.of("Player"), gameSettings.getTags());

        // The font bytes must come back unchanged, byte for byte.
        assertArrayEquals(font.getData(), loaded.getTemplate(font.getId(), FontAsset.class).getData());
    }

    @Test
    void createPicksTheNextFreeName() {
        AssetManager assets = TestGame.open(folder).getAssetManager();
        List<MaterialAsset> materials = new ArrayList<>();
        for (String name : List.of("stone", "stone", "stone (2)")) {
            MaterialAsset material = new MaterialAsset(folder.resolve(name));
            assets.create(material);
            materials.add(material);
        }

        assertEquals(List.of(Path.of("stone.xmat"), Path.of("stone (2).xmat"), Path.of("stone (3).xmat")),
                materials.stream().map(Asset::getAssetPath).toList());
        assertTrue(Files.exists(folder.resolve("stone (3).xmat")));
        assertEquals(3, assets.getAllTemplates().size());
    }

    @Test
    void moveRenameAndRemoveFollowTheFile() throws IOException {
        Core core = TestGame.open(folder);
        AssetManager assets = core.getAssetManager();
        MaterialAsset material = new MaterialAsset(folder.resolve("wood"));
        assets.create(material);
        assets.create(new MaterialAsset(folder.resolve("materials/pine")));

        // A move changes the folder and keeps the file name, and the old file is gone.
        assets.move(material.getId(), folder.resolve("materials"));
        assertFalse(Files.exists(folder.resolve("wood.xmat")));
        assertEquals(Path.of("materials/wood.xmat"), material.getAssetPath());

        // rename takes the new file name with its extension.
        assets.rename(material.getId(), "oak.xmat");
        assertFalse(Files.exists(folder.resolve("materials/wood.xmat")));
        assertEquals(Path.of("materials/oak.xmat"), material.getAssetPath());

        // Renaming onto an existing file logs a warning and leaves both the path and the file
        // unchanged.
        assets.rename(material.getId(), "pine.xmat");
        assertTrue(logged(core, LogType.WARNING, "Unable to rename 'oak.xmat'"));
        assertEquals(Path.of("materials/oak.xmat"), material.getAssetPath());

        // Reloading from disk finds the template under the same id at its new path.
        assets.loadAssets();
        MaterialAsset reloaded = assets.getTemplate(material.getId(), MaterialAsset.class);
        assertEquals(Path.of("materials/oak.xmat"), reloaded.getAssetPath());

        // Removing deletes the file and the template, leaving only the pine material.
        assets.remove(reloaded);
        assertFalse(Files.exists(folder.resolve("materials/oak.xmat")));
        assertNull(assets.getTemplate(material.getId(), Asset.class));
        assertEquals(1, assets.getAllTemplates().size());
    }

    @Test
    void lookUpsByIdPathAndTypeAndInstantiateCopies() {
        AssetManager assets = TestGame.open(folder).getAssetManager();
        MeshAsset mesh = triangle(folder.resolve("meshes/quad"));
        assets.create(mesh);
        MaterialAsset material = new MaterialAsset(folder.resolve("quad"));
        assets.create(material);

        assertSame(mesh, assets.getTemplate(mesh.getId(), MeshAsset.class));
        assertNull(assets.getTemplate(mesh.getId(), MaterialAsset.class));
        assertSame(mesh, assets.getTemplate(Path.of("meshes/quad.xmesh"), MeshAsset.class));
        assertSame(mesh, assets.getTemplate(folder.resolve("meshes/quad.xmesh"), Asset.class));
        assertEquals(material.getId(), assets.getAssetID(folder.resolve("quad.xmat"), MaterialAsset.class));
        assertNull(assets.getAssetID(Path.of("quad.xmat"), MeshAsset.class));
        assertSame(material, assets.getTemplateByType(MaterialAsset.class));

        // instantiate returns a new object with the same id whose vertex array is not the
        // template's: writing 9 into the copy leaves the template at 0.
        MeshAsset copy = assets.instantiate(mesh.getId(), MeshAsset.class);
        assertNotSame(mesh, copy);
        assertEquals(mesh.getId(), copy.getId());
        copy.getVertices()[0] = 9;
        assertEquals(0, mesh.getVertices()[0]);
        MaterialAsset byPath = assets.instantiate(Path.of("quad.xmat"), MaterialAsset.class);
        assertNotSame(material, byPath);
        assertEquals(material.getId(), byPath.getId());
        // An id that no asset has gives null.
        assertNull(assets.instantiate(new AssetID(), MeshAsset.class));
    }

    /**
     * An asset type with the xnote extension, which no loader handles, as the next test's warning
     * shows.
     */
    static class NoteAsset extends Asset {
        NoteAsset(Path path) {
            super(new AssetID(), path);
        }

        @Override
        public String getExtension() {
            return "xnote";
        }
    }

    @Test
    void filesAndAssetsWithoutLoaderAreSkipped() throws IOException {
        Files.writeString(folder.resolve("readme.txt"), "notes");
        Files.writeString(folder.resolve("todo.xnote"), "{}");
        Files.writeString(folder.resolve("empty.xmat"), "");
        Core core = TestGame.open(folder);
        AssetManager assets = core.getAssetManager();
        assertTrue(assets.getAllTemplates().isEmpty());
        assertTrue(logged(core, LogType.INFO, "Loaded assets successfully."));

        NoteAsset note = new NoteAsset(folder.resolve("list"));
        // Creating an asset without a loader logs a warning, writes no file and registers no
        // template.
        assets.create(note);
        assertTrue(logged(core, LogType.WARNING, "Unable to find asset loader for 'list.xnote'"));
        assertFalse(Files.exists(folder.resolve("list.xnote")));
        assertNull(assets.getTemplate(note.getId(), Asset.class));
        assertEquals(List.of(LogType.INFO, LogType.WARNING), core.getLogManager().getLogEntries().stream().map(LogEntry::getLevel).toList());
    }
}
