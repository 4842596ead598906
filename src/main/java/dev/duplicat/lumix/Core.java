/*
 * Central engine object that builds every subsystem, registers the built-in node types and value
 * serializers, and drives the main loop. The constructor publishes itself through the static
 * instance field and creates all managers. run() then initializes them in a fixed order, loads the
 * project's main scene in game mode, and loops until the window asks to close. Each frame the
 * stage always executes, while physics and stage updates run only when playing and not paused,
 * scaled by timeScale. Shutdown cleans up resource managers, fires CleanUpEvent and disposes the
 * window last. setup() and destroy() bracket a play session.
 */
package dev.duplicat.lumix;

import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.AssetManager;
import dev.duplicat.lumix.audio.AudioManager;
import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.event.EventBus;
import dev.duplicat.lumix.event.impl.run.CleanUpEvent;
import dev.duplicat.lumix.event.impl.run.RunInitEvent;
import dev.duplicat.lumix.event.impl.run.RunUpdateEvent;
import dev.duplicat.lumix.input.InputManager;
import dev.duplicat.lumix.log.LogManager;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.NodeManager;
import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Canvas;
import dev.duplicat.lumix.node.impl.Environment;
import dev.duplicat.lumix.node.impl.Light;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.node.impl.Spline;
import dev.duplicat.lumix.node.impl.Surface;
import dev.duplicat.lumix.node.impl.audio.AudioBank;
import dev.duplicat.lumix.node.impl.audio.AudioEmitter;
import dev.duplicat.lumix.node.impl.audio.AudioListener;
import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;
import dev.duplicat.lumix.node.impl.physics.body.impl.KinematicBody;
import dev.duplicat.lumix.node.impl.physics.body.impl.RigidBody;
import dev.duplicat.lumix.node.impl.physics.body.impl.StaticBody;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;
import dev.duplicat.lumix.node.impl.physics.shape.impl.BoxCollisionShape;
import dev.duplicat.lumix.node.impl.physics.shape.impl.CapsuleCollisionShape;
import dev.duplicat.lumix.node.impl.physics.shape.impl.CompoundCollisionShape;
import dev.duplicat.lumix.node.impl.physics.shape.impl.ConcaveMeshCollisionShape;
import dev.duplicat.lumix.node.impl.physics.shape.impl.ConvexMeshCollisionShape;
import dev.duplicat.lumix.node.impl.physics.shape.impl.CylinderCollisionShape;
import dev.duplicat.lumix.node.impl.physics.shape.impl.SphereCollisionShape;
import dev.duplicat.lumix.node.impl.ui.Button;
import dev.duplicat.lumix.node.impl.ui.HorizontalLayout;
import dev.duplicat.lumix.node.impl.ui.Image;
import dev.duplicat.lumix.node.impl.ui.RangeSlider;
import dev.duplicat.lumix.node.impl.ui.Slider;
import dev.duplicat.lumix.node.impl.ui.Text;
import dev.duplicat.lumix.node.impl.ui.VerticalLayout;
import dev.duplicat.lumix.node.impl.ui.Widget;
import dev.duplicat.lumix.physics.PhysicsBackend;
import dev.duplicat.lumix.physics.PhysicsManager;
import dev.duplicat.lumix.project.Project;
import dev.duplicat.lumix.project.ProjectManager;
import dev.duplicat.lumix.render.MeshRenderer;
import dev.duplicat.lumix.render.SceneRenderer;
import dev.duplicat.lumix.render.cubemap.CubemapManager;
import dev.duplicat.lumix.render.font.FontManager;
import dev.duplicat.lumix.render.font.FontRenderer;
import dev.duplicat.lumix.render.mesh.MeshManager;
import dev.duplicat.lumix.render.texture.TextureManager;
import dev.duplicat.lumix.scene.PrefabManager;
import dev.duplicat.lumix.scripting.ScriptClassLoader;
import dev.duplicat.lumix.serializer.SerializerManager;
import dev.duplicat.lumix.serializer.YamlManager;
import dev.duplicat.lumix.serializer.impl.ArraySerializer;
import dev.duplicat.lumix.serializer.impl.AssetIDSerializer;
import dev.duplicat.lumix.serializer.impl.AudioGUIDSerializer;
import dev.duplicat.lumix.serializer.impl.BooleanSerializer;
import dev.duplicat.lumix.serializer.impl.ByteArraySerializer;
import dev.duplicat.lumix.serializer.impl.ClassSerializer;
import dev.duplicat.lumix.serializer.impl.ColorSerializer;
import dev.duplicat.lumix.serializer.impl.EnumSerializer;
import dev.duplicat.lumix.serializer.impl.FloatSerializer;
import dev.duplicat.lumix.serializer.impl.IntSerializer;
import dev.duplicat.lumix.serializer.impl.ListSerializer;
import dev.duplicat.lumix.serializer.impl.MapSerializer;
import dev.duplicat.lumix.serializer.impl.NodeSerializer;
import dev.duplicat.lumix.serializer.impl.ObjectSerializer;
import dev.duplicat.lumix.serializer.impl.PathSerializer;
import dev.duplicat.lumix.serializer.impl.QuaternionfSerializer;
import dev.duplicat.lumix.serializer.impl.StringSerializer;
import dev.duplicat.lumix.serializer.impl.UUIDSerializer;
import dev.duplicat.lumix.serializer.impl.Vector2fSerializer;
import dev.duplicat.lumix.serializer.impl.Vector3fSerializer;
import dev.duplicat.lumix.stage.StageContext;
import dev.duplicat.lumix.stage.StageManager;
import dev.duplicat.lumix.window.Window;

import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

import java.awt.Color;
import java.lang.reflect.Array;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Core {

    /**
     * Holds the most recently constructed Core. It is assigned in the constructor before any
     * manager is created, so anything that reads it during that construction sees this object;
     * building a second Core replaces the reference.
     */
    public static Core instance;

    /**
     * Chosen once at construction. GAME makes run() load the main scene, start playing, render
     * through the active camera and call destroy() on exit. EDITOR only adds the escape-key check
     * each frame.
     */
    public enum RunMode {
        GAME,
        EDITOR
    }

    private final RunMode runMode;
    /**
     * playing and paused together gate the physics and stage update calls in run(): both run only
     * when playing is true and paused is false. Both start as false.
     */
    private boolean playing;
    private boolean paused;
    /**
     * Multiplies the frame delta for physics and stage updates only; for example a 0.016 s frame
     * with timeScale 0.5 gives 0.008. Nothing here rejects zero or negative values, and a zero
     * passes a delta of 0 to both updates.
     */
    private float timeScale = 1.0f;

    /**
     * The only subsystem field that is not final. setWindow can replace it, and run() reads the
     * field on every use, so a replacement made before run() is the window that gets initialized,
     * looped on and disposed.
     */
    private Window window;
    private final EventBus eventBus;
    private final ProjectManager projectManager;
    private final PrefabManager prefabManager;
    private final StageManager stageManager;
    private final ScriptClassLoader scriptClassLoader;
    private final LogManager logManager;
    private final SerializerManager serializerManager;
    private final NodeManager nodeManager;
    private final YamlManager yamlManager;
    private final AssetManager assetManager;
    private final MeshManager meshManager;
    private final MeshRenderer meshRenderer;
    private final FontManager fontManager;
    private final FontRenderer fontRenderer;
    private final TextureManager textureManager;
    private final CubemapManager cubemapManager;
    private final InputManager inputManager;
    private final SceneRenderer sceneRenderer;
    private final PhysicsBackend physicsBackend;
    /**
     * Reachable both as a public field and through getPhysicsManager(), which returns the same
     * object.
     */
    public final PhysicsManager physicsManager;
    private final AudioManager audioManager;

    public Core(RunMode runMode) {

        this.runMode = runMode;

        Core.instance = this;

        // The window is only created here. run() calls window.init() before the input manager is
        // handed its handle.
        this.window = new Window("Game", 1000, 700);
        this.eventBus = new EventBus();
        this.projectManager = new ProjectManager();
        this.prefabManager = new PrefabManager();
        this.physicsBackend = new PhysicsBackend();
        this.physicsManager = new PhysicsManager();
        this.stageManager = new StageManager();
        this.scriptClassLoader = new ScriptClassLoader();
        this.logManager = new LogManager();
        this.serializerManager = new SerializerManager();
        this.nodeManager = new NodeManager();
        this.yamlManager = new YamlManager();
        this.assetManager = new AssetManager();
        this.meshManager = new MeshManager();
        this.meshRenderer = new MeshRenderer();
        this.fontManager = new FontManager();
        this.fontRenderer = new FontRenderer(1000);
        this.textureManager = new TextureManager();
        this.cubemapManager = new CubemapManager();
        this.inputManager = new InputManager();
        this.sceneRenderer = new SceneRenderer();
        this.audioManager = new AudioManager();

        // Registers the built-in node classes, grouped as core scene nodes, physics shapes and
        // bodies, audio, spline and UI. General types such as Node, CollisionShape, PhysicsBody
        // and Widget are registered as well as the more specific classes.
        this.nodeManager.registerNode(Node.class);
        this.nodeManager.registerNode(Node3D.class);
        this.nodeManager.registerNode(Camera.class);
        this.nodeManager.registerNode(Light.class);
        this.nodeManager.registerNode(Surface.class);
        this.nodeManager.registerNode(Environment.class);

        this.nodeManager.registerNode(CollisionShape.class);
        this.nodeManager.registerNode(BoxCollisionShape.class);
        this.nodeManager.registerNode(CapsuleCollisionShape.class);
        this.nodeManager.registerNode(SphereCollisionShape.class);
        this.nodeManager.registerNode(CylinderCollisionShape.class);
        this.nodeManager.registerNode(ConcaveMeshCollisionShape.class);
        this.nodeManager.registerNode(ConvexMeshCollisionShape.class);
        this.nodeManager.registerNode(CompoundCollisionShape.class);
        this.nodeManager.registerNode(PhysicsBody.class);
        this.nodeManager.registerNode(RigidBody.class);
        this.nodeManager.registerNode(StaticBody.class);
        this.nodeManager.registerNode(KinematicBody.class);

        this.nodeManager.registerNode(AudioListener.class);
        this.nodeManager.registerNode(AudioBank.class);
        this.nodeManager.registerNode(AudioEmitter.class);

        this.nodeManager.registerNode(Spline.class);

        this.nodeManager.registerNode(Canvas.class);
        this.nodeManager.registerNode(Widget.class);
        this.nodeManager.registerNode(Image.class);
        this.nodeManager.registerNode(Slider.class);
        this.nodeManager.registerNode(RangeSlider.class);
        this.nodeManager.registerNode(Button.class);
        this.nodeManager.registerNode(Text.class);
        this.nodeManager.registerNode(VerticalLayout.class);
        this.nodeManager.registerNode(HorizontalLayout.class);

        // Serializers are keyed by Class object. Boolean, Float and Integer are registered under
        // both the wrapper and the primitive class, each with its own serializer instance, so both
        // class objects have an entry.
        this.serializerManager.register(Boolean.class, new BooleanSerializer());
        this.serializerManager.register(boolean.class, new BooleanSerializer());
        // Enum, Object, List and Map are registered under general types rather than concrete
        // classes. Array further down is java.lang.reflect.Array, the reflection helper class, as
        // imported above.
        this.serializerManager.register(Enum.class, new EnumSerializer());
        this.serializerManager.register(Float.class, new FloatSerializer());
        this.serializerManager.register(float.class, new FloatSerializer());
        this.serializerManager.register(Integer.class, new IntSerializer());
        this.serializerManager.register(int.class, new IntSerializer());
        this.serializerManager.register(List.class, new ListSerializer());
        this.serializerManager.register(Map.class, new MapSerializer());
        this.serializerManager.register(Object.class, new ObjectSerializer());
        this.serializerManager.register(Quaternionf.class, new QuaternionfSerializer());
        this.serializerManager.register(String.class, new StringSerializer());
        this.serializerManager.register(Vector2f.class, new Vector2fSerializer());
        this.serializerManager.register(Vector3f.class, new Vector3fSerializer());
        this.serializerManager.register(Color.class, new ColorSerializer());
        this.serializerManager.register(Node.class, new NodeSerializer());
        this.serializerManager.register(Path.class, new PathSerializer());
        this.serializerManager.register(AssetID.class, new AssetIDSerializer());
        this.serializerManager.register(UUID.class, new UUIDSerializer());
        this.serializerManager.register(Class.class, new ClassSerializer());
        // byte[] gets its own entry, separate from the Array registration.
        this.serializerManager.register(byte[].class, new ByteArraySerializer());
        this.serializerManager.register(Array.class, new ArraySerializer());
        this.serializerManager.register(AudioGUID.class, new AudioGUIDSerializer());

    }

    /**
     * Prepares a play session. Physics setup runs first, then the stage's preSetup and setup in
     * that order, then timeScale goes back to 1.0 and the window and input delta state are reset
     * last. Nothing here changes playing or paused; in game mode run() calls this right after
     * setPlaying(true).
     */
    public void setup() {
        this.physicsManager.setup();
        this.stageManager.preSetup();
        this.stageManager.setup();
        this.timeScale = 1.0f; // Reset time scale on setup
        this.window.resetDelta();
        this.inputManager.resetDelta();
    }

    /**
     * Blocks until window.shouldClose() returns true. The window is initialized before input
     * because input takes its handle. RunInitEvent fires after the physics, renderer, mesh and
     * font init but before textures, stage and audio are initialized, so listeners cannot rely on
     * those later subsystems being ready.
     */
    public void run() {

        this.window.init();
        this.inputManager.init(this.window.getHandle());

        this.physicsBackend.init();
        this.physicsManager.init();
        this.sceneRenderer.init();
        this.meshManager.init();
        this.fontRenderer.init();
        this.eventBus.fire(new RunInitEvent());
        this.textureManager.init();

        this.stageManager.init();

        this.audioManager.init();

        // The main scene is loaded only when the project, its settings and the main scene
        // reference are all non-null. Otherwise no scene is loaded here, but playing still starts
        // and setup() still runs.
        if (this.isGame()) {

            Project project = this.projectManager.getCurrentProject();

            if (project != null && project.getProjectSettings() != null && project.getProjectSettings().getMainScene() != null) {
                AssetID mainSceneID = project.getProjectSettings().getMainScene().getId();
                this.stageManager.load(mainSceneID);
            }

            this.setPlaying(true);
            this.setup();

        }

        while (!this.window.shouldClose()) {

            // The raw delta drives stage execute, audio and RunUpdateEvent. Only physics and the
            // stage update get the time-scaled value.
            float delta = this.window.computeDelta();

            this.window.clearBuffer();
            this.window.startFrame();
            this.inputManager.startFrame();

            // Only the editor checks the escape key here.
            if (this.isEditor()) {
                this.inputManager.checkEscapeKey();
            }

            // execute runs every frame, even when not playing or when paused, unlike update below.
            this.stageManager.execute(delta);

            if (this.playing && !this.paused) {
                float scaledDelta = delta * this.timeScale;
                // Physics is stepped before the stage update within the same frame.
                this.physicsManager.update(scaledDelta);
                this.stageManager.update(scaledDelta);
            }

            this.audioManager.update(delta);

            // Only game mode renders the scene here, and only when the current stage context has
            // an active camera. A frame without one still clears and presents the buffer.
            if (this.isGame()) {

                StageContext context = this.stageManager.get();

                Camera camera = context.getActiveCamera();

                if (camera != null) {
                    this.sceneRenderer.render(context, camera);
                }

            }

            // Listeners get the unscaled delta after all built-in per-frame work, before input
            // ends its frame and the window renders.
            this.eventBus.fire(new RunUpdateEvent(delta));

            this.inputManager.endFrame();
            this.window.renderFrame();
            this.window.renderBuffer();

        }

        // Game mode ends the session itself: playing is cleared and destroy() tears down input and
        // stage before any resource cleanup. In editor mode destroy() is not called here.
        if (this.isGame()) {
            this.setPlaying(false);
            this.destroy();
        }

        // Resource managers are cleaned up before CleanUpEvent fires, and the window is disposed
        // last.
        this.meshManager.cleanUp();
        this.fontManager.cleanUp();
        this.textureManager.cleanUp();
        this.cubemapManager.cleanUp();
        this.fontRenderer.cleanUp();
        this.sceneRenderer.cleanUp();
        this.audioManager.cleanUp();
        this.assetManager.cleanUp();

        this.eventBus.fire(new CleanUpEvent());

        this.window.dispose();

    }

    /**
     * Tears down input first, then the stage. run() calls it only in game mode.
     */
    public void destroy() {
        this.inputManager.destroy();
        this.stageManager.destroy();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Flips playing without calling setup() or destroy().
     */
    public void togglePlaying() {
        this.playing = !this.playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Pausing suspends only the physics and stage update calls. Stage execute, audio and the
     * per-frame event still run.
     */
    public void togglePaused() {
        this.paused = !this.paused;
    }

    public float getTimeScale() {
        return timeScale;
    }

    /**
     * Read once per frame when the scaled delta is computed. setup() resets it to 1.0.
     */
    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public Window getWindow() {
        return window;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public ProjectManager getProjectManager() {
        return projectManager;
    }

    public PrefabManager getPrefabManager() {
        return prefabManager;
    }

    public StageManager getStageManager() {
        return stageManager;
    }

    public ScriptClassLoader getScriptClassLoader() {
        return scriptClassLoader;
    }

    public LogManager getLogManager() {
        return logManager;
    }

    public SerializerManager getSerializerManager() {
        return serializerManager;
    }

    public NodeManager getNodeManager() {
        return nodeManager;
    }

    public YamlManager getYamlManager() {
        return yamlManager;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public MeshManager getMeshManager() {
        return meshManager;
    }

    public MeshRenderer getMeshRenderer() {
        return meshRenderer;
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    public FontRenderer getFontRenderer() {
        return fontRenderer;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public CubemapManager getCubemapManager() {
        return cubemapManager;
    }

    public SceneRenderer getSceneRenderer() {
        return sceneRenderer;
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    public PhysicsManager getPhysicsManager() {
        return physicsManager;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * isGame and isEditor are exact opposites for the two RunMode values. With a null run mode
     * both return false.
     */
    public boolean isGame() {
        return this.runMode == RunMode.GAME;
    }

    public boolean isEditor() {
        return this.runMode == RunMode.EDITOR;
    }

}
