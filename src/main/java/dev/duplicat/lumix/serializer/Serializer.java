/*
 * Converts one value of type T to and from a plain data tree, given its type structure and path.
 */
package dev.duplicat.lumix.serializer;

import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;

public interface Serializer<T> {
    Object serialize(T object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path);
    T deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path);
}
