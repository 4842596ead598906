/*
 * Stores a Color as the list [red, green, blue, alpha], each from 0 to 255, and rebuilds it in
 * that order; null passes through in both directions.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.awt.Color;
import java.util.Deque;
import java.util.List;

public class ColorSerializer implements Serializer<Color> {
    @Override
    public Object serialize(Color object, ReflectionUtil.TypeStructure type, Deque<Class<?>> path) {
        return object == null ? null : List.of(object.getRed(), object.getGreen(), object.getBlue(), object.getAlpha());
    }

    @Override
    public Color deserialize(Object object, ReflectionUtil.TypeStructure type, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        List<?> list = (List<?>) object;
        // Each Number is truncated with intValue, so 12.7 becomes 12; a list with fewer than four
        // entries throws.
        return new Color(((Number) list.get(0)).intValue(), ((Number) list.get(1)).intValue(), ((Number) list.get(2)).intValue(), ((Number) list.get(3)).intValue());
    }
}
