/*
 * Handles any array type by turning it into a list whose elements are each wrapped by the manager
 * with the array's component type, then rebuilding an array of that component type on load.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class ArraySerializer implements Serializer<Object> {
    @Override
    public Object serialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        List<Object> serializedList = new ArrayList<>();

        // A non-array raw type has no component type and serializes as an empty list.
        if (typeStructure.getRaw().getComponentType() == null) {
            return serializedList;
        }

        Class<?> componentType = typeStructure.getRaw().getComponentType();
        ReflectionUtil.TypeStructure itemType = ReflectionUtil.getTypeStructure(componentType);

        // Array.get and Array.set box and unbox primitives, so int[] and other primitive arrays go
        // through the same loop as object arrays.
        int arrayLength = Array.getLength(object);

        for (int i = 0; i < arrayLength; i++) {
            Object item = Array.get(object, i);
            Object serialized = Core.instance.getSerializerManager().serialize(item, itemType, path);

            serializedList.add(serialized);
        }

        return serializedList;
    }

    @Override
    public Object deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        List<?> list = (List<?>) object;

        Class<?> componentType = typeStructure.getRaw().getComponentType();
        ReflectionUtil.TypeStructure itemType = ReflectionUtil.getTypeStructure(componentType);
        // The array is sized from the stored list, so its length matches what was saved, while
        // each item's own _type can still narrow the element's class.
        Object array = Array.newInstance(componentType, list.size());

        if (typeStructure.getRaw().getComponentType() == null) {
            return array;
        }

        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            Object deserialized = Core.instance.getSerializerManager().deserialize(item, itemType, path);

            // For a primitive component type, Array.set throws on a null element, so element
            // serializers must yield a value.
            Array.set(array, i, deserialized);
        }

        return array;
    }
}
