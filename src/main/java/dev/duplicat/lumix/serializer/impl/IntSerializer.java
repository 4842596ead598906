/*
 * Passes Integer values through and reads any stored number back as an int.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;

public class IntSerializer implements Serializer<Integer> {
    @Override
    public Object serialize(Integer object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        return object;
    }

    @Override
    public Integer deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return 0;
        }

        // intValue narrows, so a Long of 4294967297 becomes 1 and a Double of 2.9 becomes 2; null
        // loads as 0.
        Number number = (Number) object;
        return number.intValue();
    }
}
