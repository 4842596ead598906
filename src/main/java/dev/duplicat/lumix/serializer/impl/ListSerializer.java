/*
 * Serializes a list element by element, wrapping each through the manager with the list's first
 * type argument, and rebuilds a list the same way on load.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class ListSerializer implements Serializer<List<Object>> {
    @Override
    public Object serialize(List<Object> object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        List<Object> serializedList = new ArrayList<>();

        // Without type arguments there is no element type, and the result is an empty list.
        if (typeStructure.getArgs() == null) {
            return serializedList;
        }

        // Elements are recorded with the declared element type rather than their runtime class.
        ReflectionUtil.TypeStructure itemType = typeStructure.getArgs()[0];

        for (Object item : object) {
            Object serialized = Core.instance.getSerializerManager().serialize(item, itemType, path);

            serializedList.add(serialized);
        }

        return serializedList;
    }

    @Override
    public List<Object> deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        List<?> list = (List<?>) object;
        // Always an ArrayList, whatever List type was declared; nulls and duplicates are kept in
        // order.
        List<Object> deserializedList = new ArrayList<>();

        if (typeStructure.getArgs() == null) {
            return deserializedList;
        }

        ReflectionUtil.TypeStructure itemType = typeStructure.getArgs()[0];

        for (Object rawItem : list) {
            Object deserialized = Core.instance.getSerializerManager().deserialize(rawItem, itemType, path);

            deserializedList.add(deserialized);
        }

        return deserializedList;
    }
}
