/*
 * Serializes a map entry by entry, wrapping keys and values through the manager, so the keys in
 * the output are themselves _type/_value maps; on load it rebuilds a HashMap.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class MapSerializer implements Serializer<Map<Object, Object>> {
    @Override
    public Object serialize(Map<Object, Object> object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        Map<Object, Object> serializedMap = new HashMap<>();
        // Requires a structure with two type arguments, key first and value second.
        ReflectionUtil.TypeStructure keyType = typeStructure.getArgs()[0];
        ReflectionUtil.TypeStructure valueType = typeStructure.getArgs()[1];

        for (Map.Entry<Object, Object> entry : object.entrySet()) {
            // Each non-null key and value is wrapped with its runtime class while keeping the
            // declared generic arguments, so a key declared as Object that holds an Integer is
            // recorded as Integer.
            keyType = entry.getKey() == null ? keyType : new ReflectionUtil.TypeStructure(entry.getKey().getClass(), keyType.getArgs());
            valueType = entry.getValue() == null ? valueType : new ReflectionUtil.TypeStructure(entry.getValue().getClass(), valueType.getArgs());

            Object keySerialized = Core.instance.getSerializerManager().serialize(entry.getKey(), keyType, path);
            Object valueSerialized = Core.instance.getSerializerManager().serialize(entry.getValue(), valueType, path);

            serializedMap.put(keySerialized, valueSerialized);
        }

        return serializedMap;
    }

    @Override
    public Map<Object, Object> deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        Map<?, ?> map = (Map<?, ?>) object;
        Map<Object, Object> deserializedMap = new HashMap<>();
        ReflectionUtil.TypeStructure keyType = typeStructure.getArgs()[0];
        ReflectionUtil.TypeStructure valueType = typeStructure.getArgs()[1];

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // The _type recorded in each key and value wrapper overrides the declared argument, so
            // the runtime classes saved above come back.
            Object keyDeserialized = Core.instance.getSerializerManager().deserialize(entry.getKey(), keyType, path);
            Object valueDeserialized = Core.instance.getSerializerManager().deserialize(entry.getValue(), valueType, path);

            deserializedMap.put(keyDeserialized, valueDeserialized);
        }

        return deserializedMap;
    }
}
