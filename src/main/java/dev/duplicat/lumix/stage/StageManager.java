package dev.duplicat.lumix.stage;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.asset.impl.SceneAsset;
import dev.duplicat.lumix.event.impl.stage.LoadStageEvent;
import dev.duplicat.lumix.event.impl.stage.RestoreSnapshotEvent;
import dev.duplicat.lumix.event.impl.stage.SaveStageEvent;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.stage.impl.PrefabContext;
import dev.duplicat.lumix.stage.impl.SceneContext;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The manager responsible for handling all stages.
 */
public class StageManager {
    /**
     * Factories are looked up by the asset's exact runtime class in load and save, so an asset
     * class with no entry here makes those calls return without doing anything.
     */
    private final Map<Class<? extends Asset>, StageFactory<? extends Asset>> factories;
    /**
     * The top of this stack is the active stage. Load pushes onto it, and pop returns to the stage
     * underneath.
     */
    private final Stack<StageContext> stack;
    private SceneAsset snapshot;
    
    /**
     * Creates a new stage manager.
     */
    public StageManager() {
        factories = new HashMap<>();
        stack = new Stack<>();
        
        Node node = new Node("Root");
        
        // The starting stage is an empty scene with no asset id, so there is always a context to
        // peek at.
        stack.push(new SceneContext(node, null));
        
        factories.put(SceneAsset.class, new StageFactory<SceneAsset>() {
            @Override
            public SceneAsset createAsset(Path path, Node root) {
                return new SceneAsset(path, root);
            }
            
            @Override
            public SceneAsset updateAsset(SceneAsset asset, Node root) {
                asset.setRoot(root);
                return asset;
            }
            
            @Override
            public StageContext createContext(SceneAsset asset) {
                return new SceneContext(asset.getRoot(), asset.getId());
            }
        });
        
        factories.put(PrefabAsset.class, new StageFactory<PrefabAsset>() {
            @Override
            public PrefabAsset createAsset(Path path, Node root) {
                return new PrefabAsset(path, root);
            }
            
            @Override
            public PrefabAsset updateAsset(PrefabAsset asset, Node root) {
                asset.setRoot(root);
                return asset;
            }
            
            @Override
            public StageContext createContext(PrefabAsset asset) {
                return new PrefabContext(asset.getRoot(), asset.getId());
            }
        });
    }
    
    /**
     * Creates a snapshot of the current state.
     */
    public void createSnapshot() {
        StageContext current = get();
        // Only scene stages can be snapshotted. Calling this while a prefab is open keeps the
        // previous snapshot.
        if (current == null || !current.getType().equals(SceneAsset.class)) return;
        
        // The snapshot is built from the current root node and asset id, with no path.
        snapshot = new SceneAsset(current.getAssetID(), null, current.getRoot());
    }
    
    /**
     * Restores the previously saved snapshot.
     */
    public void restoreSnapshot() {
        StageContext current = get();
        // Restore is ignored while a prefab stage is active or before any snapshot has been taken.
        if (!current.getType().equals(SceneAsset.class)) return;
        if (snapshot == null) return;
        
        StageContext stageContext = new SceneContext(snapshot.getRoot(), snapshot.getId());
        
        // Restoring replaces the whole stack, so any nested stages are dropped. Unlike set, it
        // does not call reload.
        stack.clear();
        stack.push(stageContext);
        Core.instance.getEventBus().fire(new RestoreSnapshotEvent());
    }
    
    /**
     * Loads the asset with given id into the stage.
     * @param assetID The asset id
     */
    public void load(AssetID assetID) {
        StageContext current = get();
        if (current == null) return;
        
        // The stage being left has its root and its template cleared of dirty status before the
        // new stage goes on top.
        clearDirty(current);
        
        // Load works on an instantiated copy of the asset, while save and updateDirty look up the
        // template by the same id.
        Asset asset = Core.instance.getAssetManager().instantiate(assetID, Asset.class);
        if (asset == null) return;
        
        @SuppressWarnings("unchecked")
        StageFactory<Asset> factory = (StageFactory<Asset>) factories.get(asset.getClass());
        if (factory == null) return;
        
        StageContext stageContext = factory.createContext(asset);
        // The loaded root starts clean, so the next update does not immediately mark the asset
        // dirty.
        stageContext.getRoot().clearDirty();
        
        push(stageContext);
        Core.instance.getEventBus().fire(new LoadStageEvent(assetID));
    }
    
    /**
     * Saves the current stage into its respective path.
     */
    public void save() {
        StageContext current = get();
        if (current == null) return;
        
        Asset asset = Core.instance.getAssetManager().getTemplate(current.getAssetID(), Asset.class);
        if (asset == null) return;
        
        @SuppressWarnings("unchecked")
        StageFactory<Asset> factory = (StageFactory<Asset>) factories.get(asset.getClass());
        if (factory == null) return;
        
        // The template is updated in place with the current root, and then that same object is
        // saved.
        factory.updateAsset(asset, current.getRoot());
        clearDirty(current);
        
        Core.instance.getAssetManager().save(asset);
        Core.instance.getEventBus().fire(new SaveStageEvent(asset.getId()));
    }
    
    /**
     * Saves the current stage into the given path.
     * @param path The path to the asset
     */
    public void saveAs(Path path) {
        StageContext current = get();
        if (current == null) return;
        
        @SuppressWarnings("unchecked")
        StageFactory<Asset> factory = (StageFactory<Asset>) factories.get(current.getType());
        if (factory == null) return;
        
        // The new asset takes the current root. The stack is then reset, so only its context
        // remains.
        Asset newAsset = factory.createAsset(path, current.getRoot());
        set(factory.createContext(newAsset));
        clearDirty(current);
        
        Core.instance.getAssetManager().save(newAsset);
        Core.instance.getEventBus().fire(new SaveStageEvent(newAsset.getId()));
    }
    
    // Removes dirty status on current context
    private void clearDirty(StageContext currentContext) {
        currentContext.getRoot().clearDirty();
        
        Asset asset = Core.instance.getAssetManager().getTemplate(currentContext.getAssetID(), Asset.class);
        if (asset == null) return;
        
        asset.clearDirty();
    }
    
    /**
     * Gets the context for the current stage.
     * @return The current stage context
     */
    public StageContext get() {
        return stack.peek();
    }
    
    // Sets the context for the current stage
    private void set(StageContext stageContext) {
        stack.clear();
        push(stageContext);
    }
    
    // Pushes the given context onto the top of the stack
    private void push(StageContext stageContext) {
        stack.push(stageContext);
        // Every change of the active stage reloads its scripts and prefabs.
        reload();
    }
    
    /**
     * Pops the top most context off the stack.
     */
    public void pop() {
        stack.pop();
        reload();
    }
    
    /**
     * Calls {@link Node#preSetup()} on the current stage.
     */
    public void preSetup() {
        if (get() == null) return;
        
        get().getRoot().preSetup();
    }
    
    /**
     * Calls {@link Node#setup()} on the current stage.
     */
    public void setup() {
        if (get() == null) return;
        
        get().getRoot().setup();
    }
    
    /**
     * Calls {@link Node#execute(float)} on the current stage.
     * @param delta The change in time
     */
    public void execute(float delta) {
        if (get() == null) return;
        
        get().getRoot().execute(delta);
    }
    
    /**
     * Calls {@link Node#init()} on the current stage.
     */
    public void init() {
        if (get() == null) return;
        
        get().getRoot().init();
    }
    
    /**
     * Calls {@link Node#update(float)} on the current stage.
     * @param delta The change in time
     */
    public void update(float delta) {
        if (get() == null) return;
        
        get().getRoot().update(delta);
        // Order matters here: nodes flagged as discarded during the update are removed first, and
        // then dirtiness is copied to the asset.
        discardNodes(get());
        updateDirty(get());
    }
    
    /**
     * Calls {@link Node#destroy()} on the current stage.
     */
    public void destroy() {
        if (get() == null) return;
        
        get().getRoot().destroy();
    }
    
    // Removes all discarded nodes from their parents
    public void discardNodes(StageContext currentContext) {
        // Post order visits children before their parent. A node without a parent, such as the
        // stage root, is skipped, so it is never removed.
        for (Node node : currentContext.getRoot().traverse(Node.TraversalOrder.POST)) {
            if (node.isDiscarded()) {
                Node parent = node.getParent();
                if (parent == null) {
                    continue;
                }
                parent.removeChild(node);
            }
        }
    }
    
    // Sets dirty status of current context if dirty
    public void updateDirty(StageContext currentContext) {
        Asset asset = Core.instance.getAssetManager().getTemplate(currentContext.getAssetID(), Asset.class);
        if (asset == null) return;
        
        // This only ever sets the dirty flag. It is cleared only through clearDirty, which runs on
        // load and save.
        if (currentContext.getRoot().isDirty()) {
            asset.markDirty();
        }
    }
    
    /**
     * Reloads the current stage's scripts and prefabs.
     */
    public void reload() {
        if (get() == null) return;
        
        get().reloadScripts();
        get().reloadPrefabs();
    }
}
