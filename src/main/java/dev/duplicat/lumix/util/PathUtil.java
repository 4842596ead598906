/*
 * String and path helpers for file names. They derive dotted names, split off and add extensions,
 * choose a non-clashing file name with a " (n)" counter, and locate the per-user config directory.
 */
package dev.duplicat.lumix.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PathUtil {
    private PathUtil() {}

    /**
     * Joins the name elements of the path relative to the base with dots, keeping any extension:
     * base "/src" and path "/src/a/b/C.java" give "a.b.C.java". A path equal to the base gives a
     * single empty element.
     */
    public static String getPackageName(Path path, Path basePath) {
        Path relativePath = basePath.relativize(path);
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < relativePath.getNameCount(); i++) {
            parts.add(relativePath.getName(i).toString());
        }
        return String.join(".", parts);
    }

    /**
     * Uses the last dot, so "archive.tar.gz" gives "gz", ".gitignore" gives "gitignore", and
     * "README" gives "".
     */
    public static String getExtension(Path path) {
        String fileName = path.getFileName().toString();
        int lastIndex = fileName.lastIndexOf(".");
        if (lastIndex == -1) return "";

        return fileName.substring(lastIndex + 1);
    }

    /**
     * Cuts at the last dot, so "archive.tar.gz" gives "archive.tar", ".gitignore" gives "", and
     * "README" is returned whole.
     */
    public static String removeExtension(Path path) {
        String fileName = path.getFileName().toString();
        int lastIndex = fileName.lastIndexOf('.');
        if (lastIndex == -1) return fileName;

        return fileName.substring(0, lastIndex);
    }

    /**
     * Appends without replacing any extension already present: ("a.txt", "md") gives "a.txt.md". A
     * leading dot on the argument is optional.
     */
    public static Path addExtension(Path path, String extension) {
        extension = extension.startsWith(".") ? extension : "." + extension;
        return path.resolveSibling(path.getFileName().toString() + extension);
    }

    /**
     * Returns the path itself if it is free. Otherwise any existing counter is stripped and
     * numbering restarts at 2: if "img (3).png" exists, "img (2).png", "img (3).png" and so on are
     * tried until one does not exist.
     */
    public static Path getNextAvailablePath(Path path) {
        if (!Files.exists(path)) return path;

        String fileName = removeExtension(path);
        String extension = getExtension(path);
        extension = extension.isEmpty() ? "" : "." + extension;
        String strippedFileName = removeCounter(fileName);

        int counter = 2;
        Path candidate = path.resolveSibling(strippedFileName + " (" + counter + ")" + extension);
        while (Files.exists(candidate)) {
            counter++;
            candidate = path.resolveSibling(strippedFileName + " (" + counter + ")" + extension);
        }
        return candidate;
    }

    // Strips a trailing " (n)" counter from the name
    private static String removeCounter(String name) {
        int counterStart = name.lastIndexOf(" (");
        // The name is kept unless it ends with " (" + digits + ")". An empty pair " ()" also
        // counts, since allMatch on no characters is true, so "a ()" becomes "a".
        if (counterStart == -1 || !name.endsWith(")")) return name;

        String inside = name.substring(counterStart + 2, name.length() - 1);
        if (!inside.chars().allMatch(Character::isDigit)) return name;

        return name.substring(0, counterStart);
    }

    /**
     * Any os.name containing "win" resolves to %APPDATA%\lumix, and every other OS uses
     * ~/.config/lumix.
     */
    public static Path getConfigPath() {
        String os = System.getProperty("os.name").toLowerCase();
        Path configPath = os.contains("win")
                ? Paths.get(System.getenv("APPDATA"))
                : Paths.get(System.getProperty("user.home"), ".config");

        return configPath.resolve("lumix");
    }
}
