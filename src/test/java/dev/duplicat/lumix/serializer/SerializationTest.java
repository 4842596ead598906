/*
 * Round-trips a node tree through a saved scene and a single node through a YAML file. The first
 * test fills one Holder with every exported field kind and nests it under a Node3D with a Camera
 * child, beside a tagged Light. It writes the game, reopens the project, and compares the
 * serialized text of the original and loaded trees as well as each field on its own. The second
 * test edits the written YAML to name missing classes. An unknown field type becomes null while
 * the rest of the node loads, and an unknown node type makes the whole load return null, each with
 * its own error log.
 */
package dev.duplicat.lumix.serializer;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.impl.SceneAsset;
import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Light;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.project.GameProject;
import dev.duplicat.lumix.tag.Tag;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** An @Export graph round-trips through YAML. */
public class SerializationTest {

    @TempDir
    Path folder;

    /**
     * B has a body, so Kind.B.getClass() is an anonymous subclass, not Kind itself; as a key in
     * mixed it must still come back as the same constant.
     */
    public enum Kind { A, B { } }

    /** Holds one exported field of each kind the serializers handle; all null unless set. */
    public static class Holder extends Node {
        @Export public List<List<Vector3f>> lines;
        @Export public Map<Object, Object> mixed;
        @Export public Map<String, List<Vector3f>> groups;
        @Export public boolean[][] grid;
        @Export public byte[] bytes;
        @Export public Kind kind;
        @Export public Path path;
        @Export public UUID uuid;
        @Export public AssetID asset;
        @Export public AudioGUID guid;
        @Export public Class<?> type;
        @Export public Vector2f v2;
        @Export public Vector3f v3;
        @Export public Quaternionf rotation;
        @Export public Color color;
    }

    @Test
    void nodeGraphWithEveryFieldKindRoundTripsThroughASceneFile() {
        Core core = new Core(Core.RunMode.GAME);
        Node root = new Node("Root");
        Node3D body = new Node3D("Body");
        body.setPosition(new Vector3f(1, 2, 3));
        body.setRotation(new Quaternionf().rotateY(0.5f));
        Holder full = new Holder();
        // The second inner list is empty, so empty collections nested in collections must
        // round-trip too.
        full.lines = new ArrayList<>(List.of(List.of(new Vector3f(1, 0, 0), new Vector3f(0.25f, -2, 9)), List.of()));
        // One untyped map holds keys of two kinds, an enum constant with a body and strings, and
        // values that are an int, a vector and a string.
        full.mixed = new HashMap<>(Map.of(Kind.B, 7, "v", new Vector3f(4, 5, 6), "s", "text"));
        full.groups = new HashMap<>(Map.of("path", new ArrayList<>(List.of(new Vector3f(1, 2, 3)))));
        // The rows have lengths two and three, so each row's length must be kept rather than
        // assumed equal.
        full.grid = new boolean[][] {{true, false}, {false, false, true}};
        // Includes a negative byte, so bytes must be read back signed.
        full.bytes = new byte[] {0, -1, 127};
        full.kind = Kind.B;
        full.path = Path.of("textures", "wall.png");
        full.uuid = UUID.randomUUID();
        full.asset = new AssetID();
        // Each part is negative as a signed value, so every component must keep its sign.
        full.guid = new AudioGUID(0x9ABCDEF0, (short) 0xF123, (short) 0x0456, 0x8000000000000001L);
        full.type = Camera.class;
        full.v2 = new Vector2f(0.5f, -1.5f);
        full.v3 = new Vector3f(7, 8, 9);
        full.rotation = new Quaternionf(0.1f, 0.2f, 0.3f, 0.9f);
        full.color = new Color(10, 20, 30, 40);
        Camera camera = new Camera("Camera");
        TestGame.set(camera, "projectionType", Camera.ProjectionType.ORTHOGRAPHIC);
        TestGame.set(camera, "backgroundColor", new Color(1, 2, 3, 4));
        full.addChildSilent(camera);
        Light light = new Light("Light");
        TestGame.set(light, "type", Light.LightType.SPOT);
        Tag tag = new Tag();
        TestGame.set(tag, "name", "Lamp");
        TestGame.set(light, "tag", tag);
        body.addChildSilent(full);
        // A second Holder with every exported field null, so null fields must round-trip as well.
        body.addChildSilent(new Holder());
        root.addChildSilent(body);
        root.addChildSilent(light);
        SceneAsset scene = TestGame.writeGame(core, folder, root, settings -> {});

        core.getProjectManager().openProject(new GameProject(folder));
        Node loaded = core.getAssetManager().getTemplate(scene.getId(), SceneAsset.class).getRoot();

        SerializerManager serializers = core.getSerializerManager();
        // Comparing serialized text covers the whole tree, including fields the later assertions
        // do not name.
        assertEquals(serializers.serialize(root, Node.class), serializers.serialize(loaded, Node.class));
        // Body is the root's first child, and the filled Holder is Body's first child.
        Holder back = (Holder) loaded.getChildren().getFirst().getChildren().getFirst();
        // List.equals compares elements with equals, which arrays do not override, so grid and
        // bytes are checked separately with assertArrayEquals.
        assertEquals(List.of(full.lines, full.mixed, full.groups, full.kind, full.path, full.uuid, full.asset, full.guid, full.type, full.v2, full.v3, full.rotation, full.color),
                List.of(back.lines, back.mixed, back.groups, back.kind, back.path, back.uuid, back.asset, back.guid, back.type, back.v2, back.v3, back.rotation, back.color));
        assertArrayEquals(full.grid, back.grid);
        assertArrayEquals(full.bytes, back.bytes);
        assertEquals(new Color(1, 2, 3, 4), ((Camera) back.getChildren().getFirst()).getBackgroundColor());
        assertEquals(Light.LightType.SPOT, ((Light) loaded.getChildren().getLast()).getType());
        assertTrue(loaded.getChildren().getLast().compareTag("Lamp"));
    }

    @Test
    void unknownClassNameIsLoggedAndGivesNull() throws Exception {
        Core core = new Core(Core.RunMode.GAME);
        Holder holder = new Holder();
        holder.type = Camera.class;
        holder.kind = Kind.A;
        Path file = folder.resolve("holder.yml");
        YamlManager yaml = core.getYamlManager();
        assertTrue(yaml.write(holder, file, Holder.class));

        // The Camera name appears only as the type field's value, so the node's own class name
        // stays intact.
        Files.writeString(file, Files.readString(file).replace(Camera.class.getName(), "game.Missing"));
        Holder back = yaml.load(file, Holder.class);
        assertNull(back.type);
        // An unknown class in one field does not stop the other fields from loading.
        assertEquals(Kind.A, back.kind);

        Files.writeString(file, Files.readString(file).replace(Holder.class.getName(), "game.MissingNode"));
        assertNull(yaml.load(file, Holder.class));
        // limit(2) keeps the first two ERROR entries, so the field error must be logged before the
        // node error.
        assertEquals(List.of("Unable to deserialize class 'game.Missing'.", "Unknown serialized type: game.MissingNode"),
                core.getLogManager().getLogEntries().stream().filter(e -> e.getLevel() == LogType.ERROR).map(e -> e.getMessage()).limit(2).toList());
    }
}
