/*
 * Scene asset wrapping a root node tree. The tree is copied when it is set and copied again on
 * every read, so callers each get their own copy. Scenes report themselves as not savable.
 */
package dev.duplicat.lumix.asset.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.Node;

import java.nio.file.Path;

public class SceneAsset extends Asset {

    @Export(visible = false)
    private Node root;

    public SceneAsset() {

    }

    public SceneAsset(AssetID id, Path path, Node root) {
        super(id, path);
        setRoot(root);
    }

    public SceneAsset(Path path, Node root) {
        super(new AssetID(), path);
        setRoot(root);
    }

    /**
     * Unlike the prefab version, the copy is requested as Node.class and not as the node's runtime
     * class.
     */
    public void setRoot(Node root) {
        this.root = Core.instance.getSerializerManager().copy(root, Node.class);
    }

    @Override
    public boolean isSavable() {
        return false;
    }

    @Override
    public String getExtension() {
        return "xscn";
    }

    /**
     * Each call makes a fresh copy, so changes to the returned tree do not reach the stored root.
     */
    public Node getRoot() {
        return Core.instance.getSerializerManager().copy(root, Node.class);
    }
}
