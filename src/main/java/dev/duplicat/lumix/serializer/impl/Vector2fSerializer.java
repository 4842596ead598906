/*
 * Stores a Vector2f as the list [x, y] and rebuilds it from a list of Numbers in that order; null
 * maps to null both ways.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;
import org.joml.Vector2f;

import java.util.Deque;
import java.util.List;

public class Vector2fSerializer implements Serializer<Vector2f> {
    @Override
    public Object serialize(Vector2f object, ReflectionUtil.TypeStructure type, Deque<Class<?>> path) {
        return object == null ? null : List.of(object.x, object.y);
    }

    @Override
    public Vector2f deserialize(Object object, ReflectionUtil.TypeStructure type, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        List<?> list = (List<?>) object;
        // Entries after the second are ignored, and a shorter list throws.
        return new Vector2f(((Number) list.get(0)).floatValue(), ((Number) list.get(1)).floatValue());
    }
}
