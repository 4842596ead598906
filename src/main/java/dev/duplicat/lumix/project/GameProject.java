/*
 * Project variant whose source root is the project root itself. The script, build, build classes,
 * build libs and trash paths all return null, so callers must handle null.
 */
package dev.duplicat.lumix.project;

import java.nio.file.Path;

public class GameProject extends Project {
    public GameProject(Path path) {
        super(path);
    }

    @Override
    public Path getSrcPath() {
        return super.getRootPath();
    }

    @Override
    public Path getScriptPath() {
        return null;
    }

    @Override
    public Path getBuildPath() {
        return null;
    }

    @Override
    public Path getBuildClassesPath() {
        return null;
    }

    @Override
    public Path getBuildLibsPath() {
        return null;
    }

    @Override
    public Path getTrashPath() {
        return null;
    }
}
