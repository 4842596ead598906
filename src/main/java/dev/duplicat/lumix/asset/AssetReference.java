/*
 * Points to an asset by ID and type instead of holding the instance. get() looks it up in the
 * asset manager on each call, so it returns null when the asset is missing or of another type.
 */
package dev.duplicat.lumix.asset;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.node.Export;

public class AssetReference<T extends Asset> {

    @Export private AssetID id;
    @Export private Class<T> type;

    public AssetReference() {

    }

    public AssetReference(AssetID id, Class<T> type) {
        this.id = id;
        this.type = type;
    }

    public T get() {
        return Core.instance.getAssetManager().getTemplate(id, type);
    }

    public AssetID getId() {
        return id;
    }

    public Class<T> getType() {
        return type;
    }
}
