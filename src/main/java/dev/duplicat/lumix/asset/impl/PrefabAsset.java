/*
 * Prefab asset wrapping a root node. The root is copied through the serializer and the prefab
 * state is unpacked on that copy. Prefabs report themselves as not savable.
 */
package dev.duplicat.lumix.asset.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.Node;

import java.nio.file.Path;

public class PrefabAsset extends Asset {

    @Export(visible = false)
    private Node root;

    public PrefabAsset() {}

    /**
     * The prefab reference is set on the caller's root before setRoot copies it. It uses the same
     * ID that this asset is given, so the reference points back at this prefab.
     */
    public PrefabAsset(AssetID id, Path path, Node root) {
        super(id, path);
        root.setPrefabReference(new AssetReference<>(id, PrefabAsset.class));
        setRoot(root);
    }

    public PrefabAsset(Path path, Node root) {
        super(new AssetID(), path);
        root.setPrefabReference(new AssetReference<>(this.id, PrefabAsset.class));
        setRoot(root);
    }

    /**
     * The copy uses the node's runtime class so that a subclass of Node is copied as itself.
     * unpackPrefab is called on the stored copy, not on the node passed in.
     */
    public void setRoot(Node root) {
        Class<Node> type = (Class<Node>) root.getClass();
        this.root = Core.instance.getSerializerManager().copy(root, type);
        this.root.unpackPrefab();
    }

    @Override
    public boolean isSavable() {
        return false;
    }

    @Override
    public String getExtension() {
        return "xpfb";
    }

    public Node getRoot() {
        return root;
    }
}
