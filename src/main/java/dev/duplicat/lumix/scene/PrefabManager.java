/*
 * Creates a node tree from a prefab asset. It copies the template's root through the serializer
 * manager and tags the copy with a reference back to the prefab.
 */
package dev.duplicat.lumix.scene;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.node.Node;

public class PrefabManager {

    public Node createInstance(AssetID assetID) {
        PrefabAsset prefabAsset = Core.instance.getAssetManager().getTemplate(assetID, PrefabAsset.class);

        // An asset id that is unknown or not a prefab returns null.
        if (prefabAsset == null) {
            return null;
        }
        Node assetRoot = prefabAsset.getRoot();
        // The copy is requested as the root's runtime class, so the instance has the same concrete
        // Node subtype.
        Class<Node> type = (Class<Node>) assetRoot.getClass();
        Node instance = Core.instance.getSerializerManager().copy(assetRoot, type);

        instance.setPrefabReference(new AssetReference<>(assetID, PrefabAsset.class));

        return instance;
    }
}
