/*
 * Stores a Vector3f as the list [x, y, z] and rebuilds it from a list of Numbers in that order;
 * null maps to null both ways.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;
import org.joml.Vector3f;

import java.util.Deque;
import java.util.List;

public class Vector3fSerializer implements Serializer<Vector3f> {
    @Override
    public Object serialize(Vector3f object, ReflectionUtil.TypeStructure type, Deque<Class<?>> path) {
        return object == null ? null : List.of(object.x, object.y, object.z);
    }

    @Override
    public Vector3f deserialize(Object object, ReflectionUtil.TypeStructure type, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        List<?> list = (List<?>) object;
        // Entries after the third are ignored, a shorter list throws, and each Number is narrowed
        // with floatValue.
        return new Vector3f(((Number) list.get(0)).floatValue(), ((Number) list.get(1)).floatValue(), ((Number) list.get(2)).floatValue());
    }
}
