/*
 * Converts objects to nested maps and lists and back by choosing a registered Serializer for each
 * type. Each result is wrapped as a map with a "_type" entry for the type structure and a "_value"
 * entry for the serializer's output. Container serializers call back into the manager from
 * Core.instance for each element, so every level of the tree records its own type. On load the
 * recorded type wins over the expected one, which lets subclasses come back as themselves.
 */
package dev.duplicat.lumix.serializer;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.lang.reflect.Array;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SerializerManager {
    /**
     * Maps an exact class to its serializer; registering the same class again replaces the old
     * entry.
     */
    private final Map<Class<?>, Serializer<?>> registry;

    public SerializerManager() {
        this.registry = new HashMap<>();
    }

    public void register(final Class<?> clazz, final Serializer<?> serializer) {
        registry.put(clazz, serializer);
    }

    /**
     * The lookup runs in this order: enums, then List, Path and Map by assignability, then the
     * exact class, then arrays, then superclasses below Object, then the Object entry. Because the
     * category checks come first, any List, Path or Map type gets that category's entry. The
     * result is null when the chosen entry is missing or was the ignored one.
     */
    private <T> Serializer<T> getSerializer(Class<T> clazz, Serializer<?> ignore) {
        // Serializer prioritisation:
        // 1. Custom serializer of a given raw type. (Inheritance is respected)
        // 2. Custom serializer of an array type.
        // 3. Custom serializer of a superclass raw type.
        // 4. Custom serializer of Object type.

        // Filter out the ignore serializer.
        Map<Class<?>, Serializer<?>> filteredRegistry = registry.entrySet().stream()
                .filter(entry -> entry.getValue() != ignore)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // Entries were filtered by identity against ignore, so only that exact serializer instance
        // is skipped. The superclass test catches enum constants declared with a body, whose
        // runtime class is an anonymous subclass of the enum.
        if (clazz.isEnum() || (clazz.getSuperclass() != null && clazz.getSuperclass().isEnum())) {
            return (Serializer<T>) filteredRegistry.get(Enum.class);
        }

        if (List.class.isAssignableFrom(clazz)) {
            return (Serializer<T>) filteredRegistry.get(List.class);
        }

        if (Path.class.isAssignableFrom(clazz)) {
            return (Serializer<T>) filteredRegistry.get(Path.class);
        }

        if (Map.class.isAssignableFrom(clazz)) {
            return (Serializer<T>) filteredRegistry.get(Map.class);
        }


        // Try to get serializer of given type.
        Serializer<T> serializer = (Serializer<T>) filteredRegistry.get(clazz);

        // Return the serializer if existing.
        if (serializer != null) {
            return serializer;
        }

        // Check if array type.
        if (clazz.isArray()) {
            // Reached only when the array class has no exact entry, so an exact registration such
            // as one for byte[] takes precedence over the Array entry.
            return (Serializer<T>) filteredRegistry.get(Array.class);
        }

        // Try to get the serializer of any parent classes.
        Class<?> currentClazz = clazz.getSuperclass();

        while (currentClazz != null) {
            if (currentClazz.equals(Object.class)) {
                break;
            }

            // The nearest registered ancestor wins; for C extends B extends A with only A
            // registered, B is tried first and then A.
            serializer = (Serializer<T>) filteredRegistry.get(currentClazz);

            if (serializer != null) {
                return serializer;
            }

            currentClazz = currentClazz.getSuperclass();
        }

        // Return a default serializer.
        return (Serializer<T>) filteredRegistry.get(Object.class);
    }

    public <T> Object serialize(T object, Class<T> clazz) {
        Deque<Class<?>> path = new ArrayDeque<>();
        ReflectionUtil.TypeStructure typeStructure = ReflectionUtil.getTypeStructure(clazz);
        return serialize(object, typeStructure, path);
    }

    public <T> Object serialize(T object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        return serialize(object, typeStructure, path, null);
    }

    /**
     * The serializer is looked up from the original raw class, which for a Path implementation
     * already selects the Path entry before the structure is narrowed below.
     */
    public <T> Object serialize(T object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path, Serializer<?> ignore) {
        // Getting the serializer from the serializer manager.
        Serializer<T> serializer = Core.instance.getSerializerManager().getSerializer((Class<T>) typeStructure.getRaw(), ignore);

        Map<String, Object> wrapper = new HashMap<>();

        Class<?> rawClass = typeStructure.getRaw();

        // Records plain Path instead of the runtime implementation class, so the stored type names
        // Path and loading resolves to the Path entry.
        if (Path.class.isAssignableFrom(rawClass)) {
            typeStructure = ReflectionUtil.getTypeStructure(Path.class);
        }

        // Serialize data type.
        wrapper.put("_type", ReflectionUtil.toMap(typeStructure));

        // Serialize actual data.
        wrapper.put("_value", serializer.serialize(object, typeStructure, path));

        return wrapper;
    }

    /**
     * Expects the wrapper produced by serialize; data must be a non-null Map, because it is cast
     * and read without a null check.
     */
    public <T> T deserialize(Object data, Class<T> clazz) {
        Deque<Class<?>> path = new ArrayDeque<>();
        ReflectionUtil.TypeStructure typeStructure = ReflectionUtil.getTypeStructure(clazz);
        return deserialize(data, typeStructure, path);
    }

    public <T> T deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        return deserialize(object, typeStructure, path, null);
    }

    public <T> T deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path, Serializer<?> ignore) {
        Map<String, Object> wrapper = (Map<String, Object>) object;

        // Getting data type.
        Object typeObject = wrapper.get("_type");

        // A recorded type overrides the expected one, so a field declared as a supertype comes
        // back as the subclass that was saved.
        if (typeObject != null) {
            Map<String, Object> typeMap = (Map<String, Object>) typeObject;
            typeStructure = ReflectionUtil.fromMap(typeMap);
        }

        if (typeStructure == null) {
            return null;
        }

        // Getting the serializer from the serializer manager.
        Serializer<T> serializer = Core.instance.getSerializerManager().getSerializer((Class<T>) typeStructure.getRaw(), ignore);

        // Getting actual data.
        Object valueObject = wrapper.get("_value");

        // _value may be null, and each serializer decides what null becomes, for example 0 for
        // Integer or false for Boolean.
        return serializer.deserialize(valueObject, typeStructure, path);
    }

    public <T> T copy(T object, Class<T> clazz) {
        Deque<Class<?>> path = new ArrayDeque<>();
        ReflectionUtil.TypeStructure typeStructure = ReflectionUtil.getTypeStructure(clazz);
        return copy(object, typeStructure, path);
    }

    /**
     * Copies by round-tripping through the serialized form with nothing ignored; whether leaf
     * values are new objects depends on each serializer, since Boolean, for example, passes the
     * same instance through.
     */
    public <T> T copy(T object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        SerializerManager serializerManager = Core.instance.getSerializerManager();

        Object serialized = serializerManager.serialize(object, typeStructure, path, null);
        return serializerManager.deserialize(serialized, typeStructure, path, null);
    }
}
