/*
 * Passes Float values through and reads any stored number back as a float.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;

public class FloatSerializer implements Serializer<Float> {
    @Override
    public Object serialize(Float object, ReflectionUtil.TypeStructure type, Deque<Class<?>> path) {
        return object;
    }

    @Override
    public Float deserialize(Object object, ReflectionUtil.TypeStructure type, Deque<Class<?>> path) {
        // Null loads as 0f. YAML gives decimals as Double, hence the Number cast, and 0.1 narrows
        // to 0.1f.
        if (object == null) {
            return 0f;
        }

        Number number = (Number) object;
        return number.floatValue();
    }
}
