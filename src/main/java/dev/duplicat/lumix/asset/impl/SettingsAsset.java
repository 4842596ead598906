/*
 * Project settings asset: tags, a collision matrix, an antialiasing switch, a reference to the
 * main scene, and fmod bank settings. All fields are exported. The getters return the stored
 * objects directly, so changing the returned list or matrix changes the settings.
 */
package dev.duplicat.lumix.asset.impl;

import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.node.Export;

import java.nio.file.Path;
import java.util.List;

public class SettingsAsset extends Asset {

    /**
     * Null until it is set or loaded; there is no default list.
     */
    @Export private List<String> tags;
    /**
     * Fixed at 6 by 6 and all false by default. Callers indexing it must stay within 0 to 5 on
     * both axes.
     */
    @Export private boolean[][] collisionMatrix = new boolean[6][6];
    @Export private boolean antialiasing = true;
    @Export private AssetReference<SceneAsset> mainScene;

    /**
     * fmodBanks has no default and stays null until set. The platform and master bank names
     * default to "Desktop" and "Master".
     */
    @Export private Path fmodBanks;
    @Export private String fmodPlatform = "Desktop";
    @Export private String fmodMasterBank = "Master";

    public SettingsAsset() {
    }

    public SettingsAsset(AssetID id, Path path) {
        super(id, path);
    }

    public SettingsAsset(Path path) {
        super(new AssetID(), path);
    }

    @Override
    public String getExtension() {
        return "xproj";
    }

    public List<String> getTags() {
        return tags;
    }

    public boolean[][] getCollisionMatrix() {
        return collisionMatrix;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    /**
     * Returns the reference itself, not the scene. The caller resolves it with get(), which can be
     * null.
     */
    public AssetReference<SceneAsset> getMainScene() {
        return mainScene;
    }

    public Path getFmodBanks() {
        return fmodBanks;
    }

    public String getFmodPlatform() {
        return fmodPlatform;
    }

    public String getFmodMasterBank() {
        return fmodMasterBank;
    }
}
