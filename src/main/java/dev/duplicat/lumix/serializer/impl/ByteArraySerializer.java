/*
 * Stores byte arrays as Base64 text, which YAML can hold as a plain string.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Base64;
import java.util.Deque;

public class ByteArraySerializer implements Serializer<byte[]> {
    @Override
    public Object serialize(byte[] object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        // Uses the standard alphabet with padding, so the bytes 1, 2, 3 become "AQID".
        return Base64.getEncoder().encodeToString(object);
    }

    @Override
    public byte[] deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        // Text that is not valid Base64 makes decode throw IllegalArgumentException.
        return Base64.getDecoder().decode((String) object);
    }
}
