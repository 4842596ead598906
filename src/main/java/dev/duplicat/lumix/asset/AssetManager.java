/*
 * Keeps the registry of loaded asset templates keyed by ID, and picks a loader by file extension
 * to read and write each asset. When a project opens, the src tree is walked and every file with a
 * registered extension is loaded into the registry. Lookups by path or ID return either the shared
 * template or a serializer copy of it. Save, create, move and rename write through the loader and
 * then update the registry. Remove deletes the file before dropping the entry.
 */
package dev.duplicat.lumix.asset;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.loader.AssetLoader;
import dev.duplicat.lumix.asset.loader.AssetLoaderManager;
import dev.duplicat.lumix.asset.loader.impl.CubemapAssetLoader;
import dev.duplicat.lumix.asset.loader.impl.FontAssetLoader;
import dev.duplicat.lumix.asset.loader.impl.MaterialAssetLoader;
import dev.duplicat.lumix.asset.loader.impl.MeshAssetLoader;
import dev.duplicat.lumix.asset.loader.impl.PrefabAssetLoader;
import dev.duplicat.lumix.asset.loader.impl.SceneAssetLoader;
import dev.duplicat.lumix.asset.loader.impl.SettingsAssetLoader;
import dev.duplicat.lumix.asset.loader.impl.TextureAssetLoader;
import dev.duplicat.lumix.event.impl.project.OpenProjectEvent;
import dev.duplicat.lumix.event.impl.stage.SaveAssetEvent;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.project.Project;
import dev.duplicat.lumix.util.FileUtil;
import dev.duplicat.lumix.util.PathUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class AssetManager {

    private final AssetLoaderManager assetLoaderManager;

    /**
     * Holds the shared template instances. Every path lookup scans these values in HashMap order,
     * so when several entries match, the one returned is not defined by insertion order.
     */
    private final Map<AssetID, Asset> loaded;

    /**
     * The event handler is registered before the loaders. It only runs when a project opens, and
     * by then the extension table is filled.
     */
    public AssetManager() {
        this.assetLoaderManager = new AssetLoaderManager();
        this.loaded = new HashMap<>();

        Core.instance.getEventBus().register(OpenProjectEvent.class, event -> loadAssets(event.getProject().getSrcPath()));

        assetLoaderManager.register("xmat", new MaterialAssetLoader());
        assetLoaderManager.register("xmesh", new MeshAssetLoader());
        assetLoaderManager.register("xpfb", new PrefabAssetLoader());
        assetLoaderManager.register("xscn", new SceneAssetLoader());
        assetLoaderManager.register("xtex", new TextureAssetLoader());
        assetLoaderManager.register("xcmap", new CubemapAssetLoader());
        assetLoaderManager.register("xproj", new SettingsAssetLoader());
        assetLoaderManager.register("xfont", new FontAssetLoader());
    }

    /**
     * The ID is the key, so registering an asset whose ID is already present replaces the older
     * instance.
     */
    public <T extends Asset> void register(T asset) {
        loaded.put(asset.getId(), asset);
    }

    public <T extends Asset> void unregister(T asset) {
        loaded.remove(asset.getId());
    }

    public void unregisterAll() {
        loaded.clear();
    }

    /**
     * Returns null both when the ID is unknown and when the stored asset is not of the requested
     * type, because isInstance(null) is false.
     */
    public <T extends Asset> T getTemplate(AssetID id, Class<T> type) {
        Asset asset = loaded.get(id);
        if (!type.isInstance(asset)) return null;
        return type.cast(asset);
    }

    /**
     * The copy is made with the asset's runtime class rather than the requested type. A
     * MaterialAsset asked for as Asset is therefore still copied as a MaterialAsset.
     */
    public <T extends Asset> T instantiate(AssetID id, Class<T> type) {
        T asset = getTemplate(id, type);
        if (asset == null) return null;
        Class<T> assetType = (Class<T>) asset.getClass();
        return Core.instance.getSerializerManager().copy(asset, assetType);
    }

    /**
     * A path matches either the stored relative path or the resolved absolute path. The loop
     * returns on the first path match, so if that asset has a different type, the result is null
     * even when another entry would fit.
     */
    public <T extends Asset> T getTemplate(Path path, Class<T> type) {
        for (Asset asset : loaded.values()) {
            if (!asset.getAssetPath().equals(path) && !asset.getAbsolutePath().equals(path)) continue;
            return getTemplate(asset.getId(), type);
        }
        return null;
    }

    public <T extends Asset> T getTemplateByType(Class<T> type) {
        return loaded.values().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /**
     * Unlike the path-based getTemplate, the type is checked before the path. An asset of the
     * wrong type is skipped and the search goes on.
     */
    public <T extends Asset> AssetID getAssetID(Path path, Class<T> type) {
        for (Asset asset : loaded.values()) {
            if (!type.isInstance(asset)) continue;
            if (!asset.getAssetPath().equals(path) && !asset.getAbsolutePath().equals(path)) continue;
            return asset.getId();
        }
        return null;
    }

    public <T extends Asset> T instantiate(Path path, Class<T> type) {
        for (Asset asset : loaded.values()) {
            if (!asset.getAssetPath().equals(path) && !asset.getAbsolutePath().equals(path)) continue;
            return instantiate(asset.getId(), type);
        }
        return null;
    }

    /**
     * The target is treated as a directory. The file keeps its name, so moving src/a/x.xmat to an
     * absolute src/b gives the stored path b/x.xmat. The registry entry is unchanged because the
     * ID stays the same.
     */
    public void move(AssetID id, Path target) {
        Asset asset = getTemplate(id, Asset.class);
        if (asset == null) return;

        Path source = asset.getAbsolutePath();
        if (!FileUtil.move(source, target)) return;

        asset.setPath(target.resolve(source.getFileName()));
        write(asset);
    }

    /**
     * The new name is used as given. If it lacks the extension, setPath appends it to the stored
     * path before the file is written.
     */
    public void rename(AssetID id, String newName) {
        Asset asset = getTemplate(id, Asset.class);
        if (asset == null) return;

        Path source = asset.getAbsolutePath();
        if (!FileUtil.rename(source, newName)) return;

        asset.setPath(source.resolveSibling(newName));
        write(asset);
    }

    public List<Asset> getAllTemplates() {
        return loaded.values().stream().toList();
    }

    /**
     * Order matters here. Nothing is fired or registered when the write fails. Listeners of the
     * save event run before the instance is put back into the registry.
     */
    public <T extends Asset> void save(T asset) {
        if (!write(asset)) return;
        Core.instance.getEventBus().fire(new SaveAssetEvent(asset.getId()));
        register(asset);
    }

    /**
     * The asset's current path is bumped to a free one first, so an existing file at that location
     * is not overwritten.
     */
    public <T extends Asset> void create(T asset) {
        Path path = asset.getAbsolutePath();
        Path availablePath = PathUtil.getNextAvailablePath(path);
        asset.setPath(availablePath);

        if (!write(asset)) return;

        register(asset);
    }

    /**
     * The loader is chosen from the stored path's extension, not from getExtension(). The dirty
     * flag is cleared only when the loader reports success.
     */
    private <T extends Asset> boolean write(T asset) {
        String extension = PathUtil.getExtension(asset.getAssetPath());
        AssetLoader<T> loader = assetLoaderManager.getAssetLoader(extension);
        if (loader == null) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to find asset loader for '" + asset.getAssetPath() + "'");
            return false;
        }

        if (!loader.write(asset)) return false;

        asset.clearDirty();
        return true;
    }

    /**
     * The registry entry is dropped only after the file is deleted. A failed delete leaves the
     * asset loaded.
     */
    public <T extends Asset> void remove(T asset) {
        if (!delete(asset)) return;
        unregister(asset);
    }

    private <T extends Asset> boolean delete(T asset) {
        return FileUtil.delete(asset.getAbsolutePath());
    }

    public void loadAssets() {
        Project project = Core.instance.getProjectManager().getCurrentProject();
        if (project == null) return;
        loadAssets(project.getSrcPath());
    }

    /**
     * The scan happens before the registry is cleared. If the scan fails and returns null, the
     * registry ends up empty and the success message is not logged.
     */
    private void loadAssets(Path srcPath) {
        List<Path> paths = scan(srcPath);

        unregisterAll();

        if (paths == null) return;

        for (Path path : paths) {
            loadAsset(path);
        }

        Core.instance.getLogManager().log(LogType.INFO, "Loaded assets successfully.");
    }

    /**
     * A file with an unknown extension is skipped. A loader returning null skips the file as well,
     * with no entry registered.
     */
    private void loadAsset(Path path) {
        String extension = PathUtil.getExtension(path);

        AssetLoader<?> loader = assetLoaderManager.getAssetLoader(extension);
        if (loader == null) {
            // Ignore file, not a supported asset type.
            return;
        }

        Asset asset = loader.load(path);
        if (asset == null) return;
        register(asset);
    }

    /**
     * Walks the tree recursively and keeps every non-directory path. A null src path yields an
     * empty list, not a failure. UncheckedIOException is caught because errors while iterating the
     * walk stream surface that way.
     */
    private List<Path> scan(Path srcPath) {
        List<Path> paths = new ArrayList<>();

        if (srcPath == null) {
            return paths;
        }

        try (Stream<Path> stream = Files.walk(srcPath)) {
            stream.filter(p -> !Files.isDirectory(p)).forEach(paths::add);
        } catch (IOException | UncheckedIOException e) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to read src directory.");
            return null;
        }

        return paths;
    }

    /**
     * Lets each loaded asset release its own resources. The registry itself is not emptied.
     */
    public void cleanUp() {
        for (Asset asset : loaded.values()) {
            asset.cleanUp();
        }
    }
}
