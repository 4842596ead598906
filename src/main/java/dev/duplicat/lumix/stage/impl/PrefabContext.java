package dev.duplicat.lumix.stage.impl;

import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.stage.StageContext;

/**
 * PrefabContext represents a stage context for a prefab.
 */
public class PrefabContext extends StageContext {
    /**
     * Creates a new prefab context with given root node and asset id.
     * @param root The root node
     * @param assetID The asset id
     */
    public PrefabContext(Node root, AssetID assetID) {
        super("Prefab", root, assetID);
    }
    
    @Override
    public Class<? extends Asset> getType() {
        // StageManager uses this type to pick the prefab factory in saveAs, and to exclude prefab
        // stages from snapshots.
        return PrefabAsset.class;
    }
}
