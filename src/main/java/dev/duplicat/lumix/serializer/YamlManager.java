/*
 * Saves objects to YAML files and loads them back, running each through the shared
 * SerializerManager so the file holds the wrapped _type/_value tree rather than the object's own
 * layout. Read and write failures are logged and reported as false or null instead of being
 * thrown.
 */
package dev.duplicat.lumix.serializer;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlManager {
    private final Yaml yaml;

    public YamlManager() {
        LoaderOptions loaderOptions = new LoaderOptions();

        // Limit the document size to 50 million code points
        loaderOptions.setCodePointLimit(50_000_000);

        this.yaml = new Yaml(loaderOptions);
    }

    /**
     * Returns false without touching the file for a null object; parent directories are created
     * first so a path inside a new folder can be written.
     */
    public <T> boolean write(T object, Path path, Class<T> clazz) {
        if (object == null) {
            return false;
        }

        Object serialized = Core.instance.getSerializerManager().serialize(object, clazz);
        String yamlString = yaml.dump(serialized);

        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, yamlString);
            return true;
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.ERROR, "Failed to save file '" + path + "'");
            return false;
        }
    }

    public <T> T load(Path path, Class<T> clazz) {
        String yamlString;

        try {
            yamlString = Files.readString(path);
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Failed to file '" + path + "'.");
            return null;
        }

        // SnakeYAML gives null for an empty document, which is returned as null without logging.
        Object data = yaml.load(yamlString);

        if (data == null) {
            return null;
        }

        T object = Core.instance.getSerializerManager().deserialize(data, clazz);

        if (object == null) {
            Core.instance.getLogManager().log(LogType.ERROR, "Deserialized object is null '" + path + "'");
            return null;
        }

        return object;
    }
}
