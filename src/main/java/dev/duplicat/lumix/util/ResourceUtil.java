/*
 * Reads files bundled on the application classpath as bytes or as text.
 */
package dev.duplicat.lumix.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {
    private ResourceUtil() {}

    /**
     * Resolves the path through the system class loader. A missing resource or read failure is
     * thrown as an unchecked RuntimeException wrapping the IOException.
     */
    public static byte[] loadFromResources(String filePath) {
        try (InputStream stream = ClassLoader.getSystemResourceAsStream(filePath)) {
            if (stream == null)
                throw new FileNotFoundException(filePath);

            return stream.readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The bytes are decoded with the platform default charset.
     */
    public static String loadStringFromResources(String filePath) {
        return new String(loadFromResources(filePath));
    }
}
