/*
 * Wraps a UUID so it can serve as an asset identity and map key. Equality and hash use only the
 * UUID, so two instances built from the same UUID are equal.
 */
package dev.duplicat.lumix.asset;

import dev.duplicat.lumix.node.Export;

import java.util.Objects;
import java.util.UUID;

public class AssetID {

    @Export private final UUID uuid;

    /**
     * A random UUID gives every new asset a fresh identity.
     */
    public AssetID() {
        this.uuid = UUID.randomUUID();
    }

    public AssetID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        AssetID assetID = (AssetID) o;
        return Objects.equals(uuid, assetID.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid);
    }
}
