/*
 * Base class for project assets. Each asset holds an ID, a dirty flag, and a path stored relative
 * to the current project's src directory that ends in the subclass's extension. Saving is
 * delegated to the asset manager. The absolute path is rebuilt from whichever project is current
 * at the time it is requested.
 */
package dev.duplicat.lumix.asset;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.annotations.ReadOnly;
import dev.duplicat.lumix.util.PathUtil;

import java.nio.file.Path;

public abstract class Asset implements Dirty {

    @Export
    protected AssetID id;

    @Export @ReadOnly
    private Path assetPath;

    protected boolean dirty;

    public Asset() {

    }

    public Asset(AssetID id, Path absolutePath) {
        this.id = id;
        this.setPath(absolutePath);
    }

    /**
     * A null path is ignored and the previous path stays. An absolute path is relativized against
     * the current project's src path, so a project must be open. The extension test is a plain
     * suffix match: with "xmat", "a/b" becomes "a/b" plus the extension, while any path whose text
     * already ends in "xmat" is kept as is.
     */
    public void setPath(Path path) {
        if (path == null) return;

        Path relativePath = path;

        if (path.isAbsolute()) {
            Path srcPath = Core.instance.getProjectManager().getCurrentProject().getSrcPath();
            relativePath = srcPath.relativize(path);
        }

        String extension = getExtension();

        if (!relativePath.toString().endsWith(extension))
            relativePath = PathUtil.addExtension(relativePath, extension);

        this.assetPath = relativePath;
    }

    public void save() {
        Core.instance.getAssetManager().save(this);
    }

    public boolean isSavable() {
        return true;
    }

    public void cleanUp() {}

    @Override
    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public void clearDirty() {
        this.dirty = false;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    public abstract String getExtension();

    public AssetID getId() {
        return id;
    }

    public Path getAssetPath() {
        return assetPath;
    }

    /**
     * This is resolved on each call, so opening another project changes the result for the same
     * stored relative path.
     */
    public Path getAbsolutePath() {
        return Core.instance.getProjectManager().getCurrentProject().getSrcPath().resolve(assetPath);
    }
}
