/*
 * Passes strings through unchanged in both directions, and null stays null.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;

public class StringSerializer implements Serializer<String> {
	@Override
	public Object serialize(String value, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> pathStack) {
		return value;
	}

	@Override
	public String deserialize(Object data, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> pathStack) {
		// Any non-null data that is not a String makes the cast throw ClassCastException.
		return data == null ? null : (String) data;
	}
}
