package dev.duplicat.lumix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard class utility methods.
 */
public class ClassUtil {
    private ClassUtil() {}
    
    /**
     * Gets a list of classes that represent the hierarchy for
     * given type. Starting with the given type going up through
     * its superclasses, excluding {@link Object}.
     * @param type The type
     * @return A list of classes
     */
    public static List<Class<?>> getHierarchy(Class<?> type) {
        List<Class<?>> hierarchy = new ArrayList<>();
        Class<?> currentClazz = type;
        // Object yields an empty list. An interface or primitive yields only itself, because
        // getSuperclass returns null for it. For example, Integer gives [Integer, Number].
        while (currentClazz != null && !currentClazz.equals(Object.class)) {
            hierarchy.add(currentClazz);
            currentClazz = currentClazz.getSuperclass();
        }
        return hierarchy;
    }
}
