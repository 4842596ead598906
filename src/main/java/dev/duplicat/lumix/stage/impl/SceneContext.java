package dev.duplicat.lumix.stage.impl;

import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.impl.SceneAsset;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.stage.StageContext;

/**
 * SceneContext represents a stage context for a scene.
 */
public class SceneContext extends StageContext {
    /**
     * Creates a new scene context with given root node and asset id.
     * @param sceneRoot The root node
     * @param sceneAssetID The asset id
     */
    public SceneContext(Node sceneRoot, AssetID sceneAssetID) {
        super("Scene", sceneRoot, sceneAssetID);
    }
    
    @Override
    public Class<? extends Asset> getType() {
        // Only contexts of this type can be snapshotted or restored. saveAs also uses it to pick
        // the scene factory.
        return SceneAsset.class;
    }
}
