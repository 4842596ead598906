/*
 * Stores an AssetID as the text form of its UUID and rebuilds it from that text.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;
import java.util.UUID;

public class AssetIDSerializer implements Serializer<AssetID> {
    @Override
    public Object serialize(AssetID object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        return object.getUUID().toString();
    }

    @Override
    public AssetID deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        // UUID.fromString throws IllegalArgumentException for text not in UUID form, so a
        // malformed value stops the load instead of returning null.
        UUID uuid = UUID.fromString((String) object);
        return new AssetID(uuid);
    }
}
