/*
 * Exposes prefab instantiation as a static call forwarding an asset ID to Core.instance's prefab
 * manager.
 */
package dev.duplicat.lumix;

import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.node.Node;

public class Prefab {

	private Prefab() {
	}

	public static Node createInstance(AssetID assetID) {
		return Core.instance.getPrefabManager().createInstance(assetID);
	}

}
