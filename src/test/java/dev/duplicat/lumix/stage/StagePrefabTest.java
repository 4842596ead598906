/*
 * Exercises the stage stack. Loading a prefab over a scene opens a prefab context, and popping it
 * returns to the scene with the saved prefab reloaded into it. The first test checks that a
 * property marked as changed on the instance survives that reload, while unmarked properties and
 * new children come from the edited prefab. The second covers an unknown id being ignored, saveAs
 * moving the stage to a new asset, snapshots restoring a scene any number of times, and the events
 * fired on save and restore.
 */
package dev.duplicat.lumix.stage;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.AssetManager;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.asset.impl.SceneAsset;
import dev.duplicat.lumix.event.impl.ReplaceNodeEvent;
import dev.duplicat.lumix.event.impl.stage.RestoreSnapshotEvent;
import dev.duplicat.lumix.event.impl.stage.SaveStageEvent;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.project.GameProject;
import dev.duplicat.lumix.stage.impl.PrefabContext;
import dev.duplicat.lumix.stage.impl.SceneContext;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Stages of scenes and prefabs are loaded, saved, snapshotted and popped; prefab instances keep their overrides. */
public class StagePrefabTest {

    @TempDir
    Path folder;

    /**
     * Child names in order, used to compare trees.
     */
    static List<String> names(Node node) {
        return node.getChildren().stream().map(Node::getName).toList();
    }

    /**
     * Adds plain named children in argument order.
     */
    static Node tree(Node root, String... children) {
        for (String child : children) {
            root.addChildSilent(new Node(child));
        }
        return root;
    }

    @Test
    void prefabEditedInItsStageReloadsIntoTheSceneKeepingOverrides() {
        Core core = new Core(Core.RunMode.GAME);
        core.getProjectManager().openProject(new GameProject(folder));
        AssetManager assets = core.getAssetManager();
        StageManager stages = core.getStageManager();
        PrefabAsset prefab = new PrefabAsset(folder.resolve("crate"), tree(new Node3D("Crate"), "Lid"));
        assets.create(prefab);
        Node3D instance = (Node3D) core.getPrefabManager().createInstance(prefab.getId());
        instance.setPosition(new Vector3f(5, 0, 0));
        // Marks position as an instance override: after the prefab is edited, position stays
        // (5,0,0), while scale, which is not marked, takes the prefab's new value.
        instance.propertyChanged("position", instance.getPosition());
        Node root = new Node("Root");
        root.addChildSilent(instance);
        SceneAsset scene = new SceneAsset(folder.resolve("level"), root);
        assets.create(scene);
        core.getProjectManager().openProject(new GameProject(folder));

        stages.load(scene.getId());
        // Loading a prefab while a scene is open gives a PrefabContext; the pop below returns to
        // the scene.
        stages.load(prefab.getId());
        assertInstanceOf(PrefabContext.class, stages.get());
        Node3D edited = (Node3D) stages.get().getRoot();
        edited.setPosition(new Vector3f(0, 1, 0));
        edited.setScale(new Vector3f(2, 2, 2));
        edited.addChild(new Node("Handle"));
        stages.save();
        List<Node> replaced = new ArrayList<>();
        // Registered after the save, so it sees only replacements made by pop; each event adds an
        // old and new pair, and index 1 is the first new node.
        core.getEventBus().register(ReplaceNodeEvent.class, event -> replaced.addAll(List.of(event.getOldNode(), event.getNewNode())));
        stages.pop();

        assertInstanceOf(SceneContext.class, stages.get());
        Node3D reloaded = stages.get().findNodeByName("Crate", Node3D.class);
        assertEquals(List.of(new Vector3f(5, 0, 0), new Vector3f(2, 2, 2), List.of("Lid", "Handle"), true, reloaded),
                List.of(reloaded.getPosition(), reloaded.getScale(), names(reloaded), reloaded.isPrefabRoot(), replaced.get(1)));
        // The saved prefab file itself holds the added Handle, not just the reloaded instance.
        assertEquals(List.of("Lid", "Handle"), names(core.getYamlManager().load(prefab.getAbsolutePath(), PrefabAsset.class).getRoot()));
    }

    @Test
    void saveAsMovesTheStageToTheNewFileAndSnapshotsRestoreScenesOnly() {
        Core core = new Core(Core.RunMode.GAME);
        SceneAsset level = TestGame.writeGame(core, folder, tree(new Node("Root"), "A"), settings -> {});
        PrefabAsset prefab = new PrefabAsset(folder.resolve("thing"), new Node("Thing"));
        core.getAssetManager().create(prefab);
        StageManager stages = core.getStageManager();
        List<Object> events = new ArrayList<>();
        core.getEventBus().register(SaveStageEvent.class, event -> events.add(event.getAssetID()));
        core.getEventBus().register(RestoreSnapshotEvent.class, event -> events.add("restored"));
        stages.load(level.getId());
        StageContext loaded = stages.get();
        // An id with no asset behind it leaves the current stage in place.
        stages.load(new AssetID());
        assertSame(loaded, stages.get());

        // After saveAs the stage holds the new asset, so the next save writes copy.xscn and leaves
        // main.xscn as it was.
        stages.saveAs(folder.resolve("copy"));
        AssetID copy = stages.get().getAssetID();
        assertNotEquals(level.getId(), copy);
        stages.get().getRoot().addChild(new Node("B"));
        stages.save();
        assertEquals(List.of("A", "B"), names(core.getYamlManager().load(folder.resolve("copy.xscn"), SceneAsset.class).getRoot()));
        assertEquals(List.of("A"), names(core.getYamlManager().load(folder.resolve("main.xscn"), SceneAsset.class).getRoot()));

        stages.createSnapshot();
        stages.get().getRoot().addChild(new Node("C"));
        stages.get().getRoot().setName("Changed");
        // Restoring twice from one snapshot shows the snapshot is kept after use: both restores
        // give Root with A and B.
        stages.restoreSnapshot();
        stages.get().getRoot().addChild(new Node("D"));
        stages.restoreSnapshot();
        Node restored = stages.get().getRoot();
        assertEquals(List.of("Root", List.of("A", "B"), copy), List.of(restored.getName(), names(restored), stages.get().getAssetID()));

        // Snapshot and restore in a prefab context keep the PrefabContext and fire no
        // RestoreSnapshotEvent, so events ends with only the two scene restores.
        stages.load(prefab.getId());
        stages.createSnapshot();
        stages.restoreSnapshot();
        assertInstanceOf(PrefabContext.class, stages.get());
        // Both saveAs and save report the copy's id through SaveStageEvent.
        assertEquals(List.of(copy, copy, "restored", "restored"), events);
    }
}
