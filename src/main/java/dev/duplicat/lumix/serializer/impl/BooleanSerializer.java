/*
 * Passes Boolean values through unchanged, since YAML holds booleans natively.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;

public class BooleanSerializer implements Serializer<Boolean> {
    @Override
    public Object serialize(Boolean object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        return object;
    }

    @Override
    public Boolean deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        // A missing or null value loads as false, so a null Boolean does not survive a round trip.
        if (object == null) {
            return false;
        }

        return (Boolean) object;
    }
}
