package dev.duplicat.lumix.util;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * General file utility methods.
 */
public class FileUtil {
    
    /**
     * Static methods only.
     */
    private FileUtil() {}
    
    /**
     * Opens a file in whatever the default editor is as specified
     * by the host system.
     * @param path The path to the file
     */
    public static void openFile(Path path) {
        // OS detection matches substrings of the lower-cased os.name. Anything not matched as
        // Windows or Mac goes to xdg-open.
        String os = System.getProperty("os.name").toLowerCase();
        try {
            if (os.contains("win")) {
                // Windows
                new ProcessBuilder("cmd", "/c", "start", "", path.toAbsolutePath().toString()).start();
            } else if (os.contains("mac")) {
                // macOS
                new ProcessBuilder("open", path.toAbsolutePath().toString()).start();
            } else {
                // Linux and Unix
                new ProcessBuilder("xdg-open", path.toAbsolutePath().toString()).start();
            }
        } catch (IOException e) {
            // Starting the process does not wait for it. Only a failure to launch is logged, never
            // the editor's outcome.
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to open '" + path.getFileName() + "' in external editor.");
        }
    }
    
    /**
     * Writes the given content into the given target.
     * @param content The content
     * @param target The path
     * @return True if successfully written
     */
    public static boolean write(String content, Path target) {
        try {
            // Overwrites an existing file and writes UTF-8. Missing parent directories are not
            // created.
            Files.writeString(target, content);
            return true;
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to create '" + target.getFileName() + "' file");
            return false;
        }
    }
    
    /**
     * Creates the given directory.
     * @param target The path
     * @return True if successfully created
     */
    public static boolean createDirectory(Path target) {
        try {
            // Also succeeds when the directory already exists.
            Files.createDirectories(target);
            return true;
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to create '" + target.getFileName() + "' directory");
            return false;
        }
    }
    
    /**
     * Moves the given source into the given target path.
     * @param source The source file
     * @param target The target
     * @return True if successfully moved
     */
    public static boolean move(Path source, Path target) {
        try {
            // Target is a directory, created if absent, and the source keeps its file name inside
            // it. An existing file with that name makes the move fail.
            Files.createDirectories(target);
            Files.move(source, target.resolve(source.getFileName()));
            return true;
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to move '" + source.getFileName() + "' to '" + target + "'");
            return false;
        }
    }
    
    /**
     * Copies the given source into the given target path.
     * @param source The source file
     * @param target The target
     * @return True if successfully copied
     */
    public static boolean copy(Path source, Path target) {
        try {
            // Target is the full destination file path. Its parent is created first, and an
            // existing file is replaced.
            Files.createDirectories(target.getParent());
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to copy '" + source.getFileName() + "' to '" + target + "'");
            return false;
        }
    }
    
    /**
     * Renames the given source into the given name.
     * @param source The file to rename
     * @param name The name
     * @return True if renamed
     */
    public static boolean rename(Path source, String name) {
        try {
            // The new name resolves in the same directory. An existing file with that name makes
            // the rename fail.
            Files.move(source, source.resolveSibling(name));
            return true;
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to rename '" + source.getFileName() + "' to '" + name + "'");
            return false;
        }
    }
    
    /**
     * Deletes the file or directory at the given source.
     * @param source The source
     * @return True if delete was successful
     */
    public static boolean delete(Path source) {
        try {
            // A missing file or a non-empty directory throws an IOException, so it is logged and
            // false is returned.
            Files.delete(source);
            return true;
        } catch (IOException e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to delete '" + source.getFileName() + "'");
            return false;
        }
    }
}
