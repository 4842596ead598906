/*
 * Runs script nodes through the game loop and checks what they record. Probe subclasses append
 * "name:hook" strings to the static EVENTS list, and Spawner appends query results to SEEN,
 * because the engine builds these nodes itself from the saved scene and static lists are the only
 * way back to the test. Each test writes a scene with TestGame.writeGame and then does one of two
 * things: it runs frames with TestGame.run, whose callback runs after each frame's execute and
 * update walks, or it loads and reloads the stage directly. It then compares recorded events, node
 * trees or log entries with expected values.
 */
package dev.duplicat.lumix.scripting;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.Debug;
import dev.duplicat.lumix.Prefab;
import dev.duplicat.lumix.Stage;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.asset.impl.SceneAsset;
import dev.duplicat.lumix.log.LogEntry;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.project.GameProject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Game scripts named in a saved scene are loaded through ScriptClassLoader and run in Core.run. */
public class GameScriptTest {

    /**
     * Assertions compare whole lists, so hooks must append in call order, and nothing else may
     * write here while a test runs; clear() empties both before each test.
     */
    static final List<String> EVENTS = new ArrayList<>();
    static final List<Object> SEEN = new ArrayList<>();
    /**
     * Scripts are built by the engine with no arguments, so a test that runs Spawner or Grower
     * must assign these ids before TestGame.run.
     */
    static AssetID prefab, next;

    @TempDir
    Path folder;

    /**
     * The first test's expected list fixes the hook order: every preSetup, then every setup, then
     * each frame all execute calls before all update calls.
     */
    public static class Probe extends Node {
        @Override public void onPreSetup() { EVENTS.add(name + ":preSetup"); }
        @Override public void onSetup() { EVENTS.add(name + ":setup"); }
        @Override public void onExecute(float delta) { EVENTS.add(name + ":execute"); }
        @Override public void onUpdate(float delta) { EVENTS.add(name + ":update"); }
        @Override public void onEnable() { EVENTS.add(name + ":enable"); }
        @Override public void onDisable() { EVENTS.add(name + ":disable"); }
        @Override public void onDestroy() { EVENTS.add(name + ":destroy"); }
    }

    /**
     * The first test expects one ERROR log per frame, six in all, and expects "After" still to
     * update in the same frame, so a throwing script does not stop the walk over its siblings.
     */
    public static class Thrower extends Probe {
        @Override
        public void onUpdate(float delta) {
            super.onUpdate(delta);
            throw new IllegalStateException("boom");
        }
    }

    /** Uses the Stage, Prefab and Debug API on its first update and loads the next scene on its third. */
    public static class Spawner extends Probe {
        /**
         * Counts updates so that the stage actions happen only on the first and third.
         */
        int updates;

        @Override
        public void onUpdate(float delta) {
            super.onUpdate(delta);
            // In order, the second test expects these results. The Node3D twin comes back when
            // filtering by Node3D, though a plain Node earlier in the tree has the same name. Both
            // twins are found by name, and an id lookup with the wrong type gives null. This node
            // is the only Probe, because the coin is spawned afterwards. An unknown prefab id
            // gives null, and the node has no "Player" tag.
            if (++updates == 1) {
                SEEN.addAll(List.of(Stage.findNodeByName("Twin", Node3D.class).getClass().getSimpleName(),
                        Stage.findNodesByName("Twin", Node.class).size(), Stage.findNodeById(id, Spawner.class) == this,
                        Stage.findNodeById(id, Node3D.class) == null, Stage.findNodeByType(Node3D.class).getName(),
                        Stage.findNodesByType(Probe.class).equals(List.of(this)), Prefab.createInstance(new AssetID()) == null,
                        compareTag("Player")));
                // The new name lets the frame 0 callback find the instance and check that the
                // prefab template's root is still named "Coin".
                Node coin = Prefab.createInstance(prefab);
                coin.setName("Coin 1");
                addChild(coin);
                Debug.log("spawned");
                Debug.logWarning("low coins");
                Debug.logError("no coins");
            } else if (updates == 3) {
                // The load happens during frame 2's update, and the callback of that same frame
                // already sees only "Arrived" under the root.
                Stage.load(next);
            }
        }
    }

    /** Changes the stage root's children while the root walks them: adds in setup and execute, removes in update. */
    public static class Grower extends Node {
        /**
         * Set after the first update so the add and the removals happen once; the third test
         * expects exactly one Coin.
         */
        boolean done;

        @Override public void onSetup() { Stage.getRoot().addChild(new Node("Spawned")); }
        /**
         * Adds during frame 0's execute walk; three Shine updates in three frames show the new
         * coin is also updated in the frame it was added.
         */
        @Override public void onExecute(float delta) { if (!done) Stage.getRoot().addChild(Prefab.createInstance(prefab)); }
        @Override
        public void onUpdate(float delta) {
            if (!done) {
                Stage.getRoot().removeChild(Stage.findNodeByName("Doomed", Node.class));
                Stage.findNodeByName("Spawned", Node.class).addChild(Stage.findNodeByName("Box", Node.class));
            }
            done = true;
        }
    }

    /** A second copy of a script class with the same name, as a recompile gives. */
    @SuppressWarnings("unchecked")
    static Class<? extends Node> recompiled(Class<? extends Node> type) throws Exception {
        // The location holding the compiled test classes is given to the new loader, so it can
        // define the class again from the same bytes.
        URL classes = type.getProtectionDomain().getCodeSource().getLocation();
        // Parent-first loading would hand back the existing class, so the override defines the
        // named class in this loader and delegates every other name; the copy still links to Node
        // and the rest through the original loader.
        return (Class<? extends Node>) new URLClassLoader(new URL[]{classes}, type.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(type.getName())) return super.loadClass(name, resolve);
                // Defining the same name twice in one loader fails, so a class already defined
                // here is reused.
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : findClass(name);
            }
        }.loadClass(type.getName());
    }

    @BeforeEach
    void clear() {
        EVENTS.clear();
        SEEN.clear();
    }

    /**
     * Children are attached in argument order, which becomes the saved scene's child order.
     */
    static <T extends Node> T named(T node, String name, Node... children) {
        node.setName(name);
        for (Node child : children) {
            node.addChildSilent(child);
        }
        return node;
    }

    @Test
    void scriptInSavedSceneRunsItsLifecycleAndSurvivesAThrow() throws Exception {
        Core core = new Core(Core.RunMode.GAME);
        // Child sits under Hero, so deactivating Hero also stops Child and gives it its own
        // disable and enable events.
        Node root = named(new Node(), "Root", named(new Probe(), "Hero", named(new Probe(), "Child")),
                named(new Thrower(), "Thrower"), named(new Probe(), "After"));
        TestGame.writeGame(core, folder, root, settings -> {});
        // The saved scene names the script by its fully qualified class name, the name that is
        // looked up when the scene loads.
        assertTrue(Files.readString(folder.resolve("main.xscn")).contains(Thrower.class.getName()));

        TestGame.run(core, folder, 6, frame -> {
            Probe hero = Stage.findNodeByName("Hero", Probe.class);
            if (frame == 1) {
                // The disable events for Hero and Child are recorded at once, before this frame's
                // marker.
                hero.setActive(false);
            } else if (frame == 3) {
                hero.setActive(true);
                // The repeated call changes nothing: one enable per node is expected.
                hero.setActive(true);
            } else if (frame == 4) {
                // The discard is deferred: After still executes and updates in frame 5, then is
                // destroyed before that frame's marker.
                Stage.findNodeByName("After", Probe.class).discard();
            }
            EVENTS.add("frame" + frame);
            return true;
        });

        List<String> all = List.of("Hero", "Child", "Thrower", "After");
        List<String> expected = new ArrayList<>();
        all.forEach(n -> expected.add(n + ":preSetup"));
        all.forEach(n -> expected.add(n + ":setup"));
        for (int frame = 0; frame < 6; frame++) {
            // Indices 2 and 3 are Thrower and After, the only nodes still active while Hero is
            // off.
            List<String> live = frame == 2 || frame == 3 ? all.subList(2, 4) : all;
            live.forEach(n -> expected.add(n + ":execute"));
            live.forEach(n -> expected.add(n + ":update"));
            if (frame == 1) expected.addAll(List.of("Hero:disable", "Child:disable"));
            if (frame == 3) expected.addAll(List.of("Hero:enable", "Child:enable"));
            if (frame == 5) expected.add("After:destroy");
            expected.add("frame" + frame);
        }
        // After was destroyed in frame 5, so only the other three are destroyed when the run ends.
        all.subList(0, 3).forEach(n -> expected.add(n + ":destroy"));
        assertEquals(expected, EVENTS);
        // One ERROR entry per frame, its message starting with the exception's simple class name
        // and message.
        assertEquals(6, core.getLogManager().getLogEntries().stream()
                .filter(e -> e.getLevel() == LogType.ERROR && e.getMessage().startsWith("IllegalStateException: boom")).count());
    }

    @Test
    void scriptsFindNodesSpawnPrefabsLogAndLoadTheNextScene() {
        Core core = new Core(Core.RunMode.GAME);
        // Two nodes share the name Twin, a plain Node before a Node3D, so name and type lookups
        // must filter by type rather than return the first match.
        TestGame.writeGame(core, folder, named(new Node(), "Root", new Node("Twin"), new Node3D("Twin"), named(new Spawner(), "Spawner")), s -> {});
        PrefabAsset coin = new PrefabAsset(folder.resolve("coin"), named(new Node3D(), "Coin", named(new Probe(), "Shine")));
        core.getAssetManager().create(coin);
        SceneAsset scene = new SceneAsset(folder.resolve("next"), named(new Node(), "Root", named(new Probe(), "Arrived")));
        core.getAssetManager().create(scene);
        prefab = coin.getId();
        next = scene.getId();
        List<Object> seen = new ArrayList<>();

        // Frame 0 checks the coin spawned on the first update; frame 2 checks the root after the
        // scene switch.
        TestGame.run(core, folder, 5, frame -> {
            if (frame == 0) {
                Node3D spawned = Stage.findNodeByName("Coin 1", Node3D.class);
                seen.addAll(List.of(spawned.getParent().getName(), spawned.getChildren().getFirst().getName(), spawned.isPrefabRoot(),
                        core.getAssetManager().getTemplate(prefab, PrefabAsset.class).getRoot().getName()));
            } else if (frame == 2) {
                seen.add(Stage.getRoot().getChildren().stream().map(Node::getName).toList());
            }
            return true;
        });

        assertEquals(List.of("Node3D", 2, true, true, "Twin", true, true, false), SEEN);
        assertEquals(List.of("Spawner", "Shine", true, "Coin", List.of("Arrived")), seen);
        // Shine, a Probe inside the spawned prefab, gets setup and updates though it was added
        // during an update.
        assertTrue(EVENTS.containsAll(List.of("Shine:preSetup", "Shine:setup", "Shine:update", "Arrived:update")));
        // The old scene's nodes are destroyed before the new scene's nodes are set up.
        assertTrue(EVENTS.indexOf("Shine:destroy") < EVENTS.indexOf("Arrived:preSetup")
                && EVENTS.indexOf("Arrived:preSetup") < EVENTS.indexOf("Arrived:setup"));
        // Only Spawner's three messages pass the filter, and they must appear with matching levels
        // in call order.
        assertEquals(List.of(LogType.INFO, LogType.WARNING, LogType.ERROR), core.getLogManager().getLogEntries().stream()
                .filter(e -> e.getMessage().contains("coins") || e.getMessage().equals("spawned")).map(LogEntry::getLevel).toList());
    }

    @Test
    void scriptAddingAndRemovingRootChildrenMidWalkKeepsTheLoopRunning() {
        Core core = new Core(Core.RunMode.GAME);
        // Doomed is removed and Box moved under Spawned during frame 0's update, while the root is
        // still walking its children.
        TestGame.writeGame(core, folder, named(new Node(), "Root", named(new Grower(), "Grower"), new Node("Doomed"), named(new Probe(), "Box")), s -> {});
        PrefabAsset coin = new PrefabAsset(folder.resolve("coin"), named(new Node3D(), "Coin", named(new Probe(), "Shine")));
        core.getAssetManager().create(coin);
        prefab = coin.getId();
        List<List<String>> names = new ArrayList<>();

        // names.add returns true, so the callback never asks to stop; one entry per frame gives
        // three in all.
        TestGame.run(core, folder, 3, frame -> names.add(Stage.getRoot().getChildren().stream().map(Node::getName).toList()));

        assertEquals(List.of("Grower", "Spawned", "Coin"), names.getLast());
        assertEquals(3, names.size());
        assertEquals(3, EVENTS.stream().filter(e -> e.equals("Shine:update")).count());
        // Box moved under Spawned stays alive: set up once, destroyed only with the stage.
        assertEquals(List.of("Box:preSetup", "Box:setup", "Box:destroy"),
                EVENTS.stream().filter(e -> e.startsWith("Box:") && !e.endsWith("update") && !e.endsWith("execute")).toList());
    }

    @Test
    void reloadReplacesEveryRecompiledScriptNode() throws Exception {
        Core core = new Core(Core.RunMode.GAME);
        SceneAsset scene = TestGame.writeGame(core, folder, named(new Node(), "Root", named(new Probe(), "Same"), named(new Spawner(), "Changed")), s -> {});
        core.getProjectManager().openProject(new GameProject(folder));
        core.getStageManager().load(scene.getId());
        Node changed = core.getStageManager().get().findNodeByName("Changed", Node.class);
        core.getNodeManager().registerScriptNode(Probe.class);
        // Probe is registered with its own class, and Spawner with a distinct class of the same
        // name; the assertion checks that the node of the recompiled class comes back as a new
        // instance.
        core.getNodeManager().registerScriptNode(recompiled(Spawner.class));

        core.getStageManager().reload();

        assertNotSame(changed, core.getStageManager().get().findNodeByName("Changed", Node.class));
    }

    @Test
    void scriptClassMissingFromClassPathIsLoggedAndLeftOut() throws Exception {
        Core core = new Core(Core.RunMode.GAME);
        SceneAsset scene = TestGame.writeGame(core, folder, named(new Node(), "Root", named(new Probe(), "Gone"), new Node("Kept")), s -> {});
        Path file = folder.resolve("main.xscn");
        // Every occurrence of Probe's class name is replaced; only Gone uses it, so only Gone
        // should drop out.
        Files.writeString(file, Files.readString(file).replace(Probe.class.getName(), "game.scripts.Missing"));

        core.getProjectManager().openProject(new GameProject(folder));
        core.getStageManager().load(scene.getId());

        // Gone is left out of the tree rather than loaded as a plain node, and loading continues
        // with its sibling.
        assertEquals(List.of("Kept"), core.getStageManager().get().getRoot().getChildren().stream().map(Node::getName).toList());
        assertTrue(core.getLogManager().getLogEntries().stream()
                .anyMatch(e -> e.getLevel() == LogType.ERROR && e.getMessage().equals("Unknown serialized type: game.scripts.Missing")));
    }
}
