/*
 * Stores a Path as a string with every backslash turned into a forward slash, and parses it back
 * through Path.of after the same replacement, so "a\b" and "a/b" both read as a/b.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.nio.file.Path;
import java.util.Deque;

public class PathSerializer implements Serializer<Path> {
	@Override
	public Object serialize(Path value, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> pathStack) {
		return value == null ? null : value.toString().replace('\\', '/');
	}

	@Override
	public Path deserialize(Object data, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> pathStack) {
		return data == null ? null : Path.of(data.toString().replace('\\', '/'));
	}
}
