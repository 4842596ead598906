/*
 * Stores a quaternion as the list [x, y, z, w] and reads it back in the same order, accepting any
 * Number element; null maps to null both ways.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;
import org.joml.Quaternionf;

import java.util.Deque;
import java.util.List;

public class QuaternionfSerializer implements Serializer<Quaternionf> {
    @Override
    public Object serialize(Quaternionf object, ReflectionUtil.TypeStructure type, Deque<Class<?>> path) {
        return object == null ? null : List.of(object.x, object.y, object.z, object.w);
    }

    @Override
    public Quaternionf deserialize(Object object, ReflectionUtil.TypeStructure type, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        List<?> list = (List<?>) object;
        // The constructor takes x, y, z and w in the serialized order; the values are not
        // normalised here.
        return new Quaternionf(((Number) list.get(0)).floatValue(), ((Number) list.get(1)).floatValue(), ((Number) list.get(2)).floatValue(), ((Number) list.get(3)).floatValue());
    }
}
