/*
 * Immutable event wrapping one AssetID given to the constructor and returned unchanged by
 * getAssetID.
 */
package dev.duplicat.lumix.event.impl.stage;

import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.event.Event;

public class SaveStageEvent implements Event {

    private final AssetID assetID;

    public SaveStageEvent(AssetID assetID) {
        this.assetID = assetID;
    }

    public AssetID getAssetID() {
        return assetID;
    }
}
