/*
 * Writes a UUID as its standard hyphenated string and parses it back with UUID.fromString; null
 * maps to null in both directions.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;
import java.util.UUID;

public class UUIDSerializer implements Serializer<UUID> {
	@Override
	public Object serialize(UUID value, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> pathStack) {
		return value == null ? null : value.toString();
	}

	@Override
	public UUID deserialize(Object data, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> pathStack) {
		// Malformed text makes UUID.fromString throw IllegalArgumentException.
		return data == null ? null : UUID.fromString(data.toString());
	}
}
