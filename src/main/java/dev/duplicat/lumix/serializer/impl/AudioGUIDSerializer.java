/*
 * Stores an AudioGUID as its string form and reads it back with AudioGUID.fromString.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;

public class AudioGUIDSerializer implements Serializer<AudioGUID> {
    @Override
    public Object serialize(AudioGUID object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        return object.toString();
    }

    @Override
    public AudioGUID deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        // Relies on fromString accepting exactly what toString produced; the stored value must be
        // a String, or the cast throws.
        return AudioGUID.fromString((String) object);
    }
}
