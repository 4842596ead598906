package dev.duplicat.lumix;

import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.SceneAsset;
import dev.duplicat.lumix.asset.impl.SettingsAsset;
import dev.duplicat.lumix.event.impl.run.RunUpdateEvent;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.project.GameProject;
import dev.duplicat.lumix.util.ClassUtil;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.IntPredicate;

import static org.lwjgl.glfw.GLFW.glfwSetWindowShouldClose;

/** Test helper: writes a game folder and runs the game loop of {@link Core#run()} over it, as GameLauncher does. */
public final class TestGame {

    private TestGame() {
    }

    /** A game Core with the folder open as its project (its assets loaded). */
    public static Core open(Path folder) {
        Core core = new Core(Core.RunMode.GAME);
        core.getProjectManager().openProject(new GameProject(folder));
        return core;
    }

    /** Opens the folder as the game project and writes into it a scene holding the root and settings
     *  (game.xproj) naming that scene as main scene; the settings callback may change settings fields
     *  before they are written (see {@link #set}). */
    public static SceneAsset writeGame(Core core, Path folder, Node root, Consumer<SettingsAsset> settings) {
        core.getProjectManager().openProject(new GameProject(folder));
        SceneAsset scene = new SceneAsset(folder.resolve("main.xscn"), root);
        core.getAssetManager().create(scene);
        SettingsAsset settingsAsset = new SettingsAsset(folder.resolve("game.xproj"));
        set(settingsAsset, "mainScene", new AssetReference<>(scene.getId(), SceneAsset.class));
        settings.accept(settingsAsset);
        core.getAssetManager().create(settingsAsset);
        return scene;
    }

    /** Sets an exported field that has no setter, as the serializer does. */
    public static void set(Object target, String field, Object value) {
        try {
            // The first class in getHierarchy's order that declares the name wins.
            for (Class<?> type : ClassUtil.getHierarchy(target.getClass())) {
                for (Field f : type.getDeclaredFields()) {
                    if (f.getName().equals(field)) {
                        f.setAccessible(true);
                        f.set(target, value);
                        return;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when no class in the hierarchy declares the field.
        throw new IllegalArgumentException("No field " + field);
    }

    /** Opens the folder as the game project (its assets load), then runs Core.run until the frame
     *  callback answers false or maxFrames frames have been drawn; the callback gets the frame number
     *  after the scene is drawn, before the swap. */
    public static void run(Core core, Path folder, int maxFrames, IntPredicate frame) {
        core.getProjectManager().openProject(new GameProject(folder));
        // A one-element array lets the listener lambda mutate the counter.
        int[] count = {0};
        core.getEventBus().register(RunUpdateEvent.class, event -> {
            int n = count[0]++;
            // n is zero-based, so maxFrames = 12 lets frames 0..11 run. Setting the close flag,
            // rather than stopping directly, lets the current frame finish.
            if (!frame.test(n) || n + 1 >= maxFrames) {
                glfwSetWindowShouldClose(core.getWindow().getHandle(), true);
            }
        });
        core.run();
    }
}
