/*
 * Keeps one asset loader per file extension so callers can look up the loader that matches a file.
 */
package dev.duplicat.lumix.asset.loader;

import dev.duplicat.lumix.asset.Asset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetLoaderManager {
    private final Map<String, AssetLoader<?>> registry = new HashMap<>();

    /**
     * Registering an extension again replaces its earlier loader.
     */
    public void register(String extension, AssetLoader<?> assetLoader) {
        this.registry.put(extension, assetLoader);
    }

    /**
     * Returns null for an unregistered extension; the cast is unchecked, so T must match the
     * loader's real asset type.
     */
    public <T extends Asset> AssetLoader<T> getAssetLoader(String extension) {
        return (AssetLoader<T>) this.registry.get(extension);
    }

    public boolean hasLoader(String extension) {
        return this.registry.containsKey(extension);
    }

    public List<AssetLoader<?>> getAssetLoaders() {
        // The list is unmodifiable and its order follows the map, not registration.
        return this.registry.values().stream().toList();
    }
}
