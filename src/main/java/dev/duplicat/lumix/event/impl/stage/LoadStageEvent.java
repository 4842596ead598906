/*
 * Immutable event wrapping a single AssetID, fixed at construction and exposed through getAssetID.
 */
package dev.duplicat.lumix.event.impl.stage;

import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.event.Event;

public class LoadStageEvent implements Event {

    private final AssetID assetID;

    public LoadStageEvent(AssetID assetID) {
        this.assetID = assetID;
    }

    public AssetID getAssetID() {
        return assetID;
    }
}
