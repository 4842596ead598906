/*
 * Contract for reading one asset type from a path and writing it back.
 */
package dev.duplicat.lumix.asset.loader;

import dev.duplicat.lumix.asset.Asset;

import java.nio.file.Path;

public interface AssetLoader<T extends Asset> {
    T load(Path path);
    boolean write(T asset);
}
