/*
 * Derives a project's directory layout from one root path, with sources under src/main and build
 * output under build. Paths are worked out on each call, and only getTrashPath touches the disk.
 * FMOD bank locations come from the SettingsAsset template held by the asset manager.
 */
package dev.duplicat.lumix.project;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.SettingsAsset;
import dev.duplicat.lumix.log.LogType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Project {
    private final Path path;

    public Project(Path path) {
        this.path = path;
    }

    public Path getRootPath() {
        return path;
    }

    /**
     * The other source paths chain from here: root /p gives /p/src/main/java for scripts, so a
     * subclass that overrides this moves all of them.
     */
    public Path getSrcPath() {
        return path.resolve("src").resolve("main");
    }

    public Path getResourcesPath() {
        return getSrcPath().resolve("resources");
    }

    public Path getScriptPath() {
        return getSrcPath().resolve("java");
    }

    public Path getBuildPath() {
        return path.resolve("build");
    }

    public Path getBuildClassesPath() {
        return getBuildPath().resolve("classes");
    }

    public Path getBuildLibsPath() {
        return getBuildPath().resolve("libs");
    }

    public Path getFMODBanksPath() {
        SettingsAsset settingsAsset = getProjectSettings();

        if (settingsAsset == null)
            return null;

        if (settingsAsset.getFmodBanks() == null)
            return null;

        // Example: banks "fmod" and platform "Desktop" give <root>/src/main/fmod/Desktop.
        return getSrcPath().resolve(settingsAsset.getFmodBanks()).resolve(settingsAsset.getFmodPlatform());
    }

    public Path getTrashPath() {
        Path trashPath = path.resolve(".trash");
        // Creates .trash on demand; a directory that already exists is no error. If creation
        // fails, a warning is logged and null is returned.
        try {
            Files.createDirectories(trashPath);
            return trashPath;
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Failed to create .trash directory.");
            return null;
        }
    }

    public SettingsAsset getProjectSettings() {
        return Core.instance.getAssetManager().getTemplateByType(SettingsAsset.class);
    }
}
