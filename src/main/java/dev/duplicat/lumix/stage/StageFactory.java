/*
 * Creates and updates a stage asset of type T from a root node, and builds the StageContext for an
 * asset.
 */
package dev.duplicat.lumix.stage;

import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.node.Node;

import java.nio.file.Path;

public interface StageFactory<T extends Asset> {
	T createAsset(Path path, Node root);

	T updateAsset(T asset, Node root);

	StageContext createContext(T asset);
}
