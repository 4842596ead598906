/*
 * Converts an object to and from a map of its @Export fields by reflection, walking every class
 * that ClassUtil.getHierarchy returns for the type. Each field value is handed back to the
 * serializer manager, so nested values go through their own serializers, and pathStack is passed
 * along unchanged. Serializing keys the map by bare field name. Deserializing builds the instance
 * with its no-arg constructor and fills only the fields whose names appear in the map.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ClassUtil;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.lang.reflect.Field;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class ObjectSerializer implements Serializer<Object> {

	@Override
	public Object serialize(Object value, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> pathStack) {
		if (value == null) {
			return null;
		}

		// Keyed by bare field name, so same-named exported fields in two classes of the hierarchy
		// share one entry, and the class visited later wins.
		Map<String, Object> map = new HashMap<>();
		for (Class<?> superClazz : ClassUtil.getHierarchy(typeStructure.getRaw())) {
			serializeClass(value, superClazz, map, pathStack);
		}

		return map;
	}

	private void serializeClass(Object value, Class<?> clazz, Map<String, Object> map, Deque<Class<?>> pathStack) {
		for (Field field : clazz.getDeclaredFields()) {
			if (!field.isAnnotationPresent(Export.class)) {
				continue;
			}

			// Lets private and protected fields be read reflectively.
			field.setAccessible(true);
			Object fieldValue;
			try {
				fieldValue = field.get(value);
			} catch (IllegalAccessException e) {
				Core.instance.getLogManager().log(LogType.ERROR, "Unable to access field (" + field.getName() + ") on object of type <" + clazz.getSimpleName());
				// On failure the remaining fields of this class are skipped, but the other classes
				// in the hierarchy are still serialized.
				return;
			}

			String fieldName = field.getName();
			ReflectionUtil.TypeStructure declaredTypeStructure = ReflectionUtil.getTypeStructure(field.getGenericType());
			// When a value exists, its runtime class is used, so a subclass stored in a field of
			// its base type is serialized as that subclass; the declared generic arguments are
			// kept, e.g. an ArrayList held in a List<String> field becomes ArrayList with argument
			// String.
			ReflectionUtil.TypeStructure fieldTypeStructure = fieldValue == null
				? declaredTypeStructure
				: new ReflectionUtil.TypeStructure(fieldValue.getClass(), declaredTypeStructure.getArgs());
			Object serialized = Core.instance.getSerializerManager().serialize(fieldValue, fieldTypeStructure, pathStack);
			map.put(fieldName, serialized);
		}
	}

	@Override
	public Object deserialize(Object data, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> pathStack) {
		if (data == null) {
			return null;
		} else {
			Map<String, Object> map = (Map<String, Object>) data;

			Object instance;
			try {
				// Requires a no-arg constructor; any field it initialises keeps that value unless
				// the map holds the field's name.
				instance = typeStructure.getRaw().getDeclaredConstructor().newInstance();
			} catch (NoSuchMethodException e) {
				Core.instance.getLogManager().log(LogType.ERROR, "Unable to deserialize object of type <" + typeStructure.getRaw().getSimpleName() + ">. Make sure it has a no-arg constructor.");
				return null;
			} catch (Exception e) {
				Core.instance.getLogManager().log(LogType.ERROR, "Unable to instantiate object of type <" + typeStructure.getRaw().getSimpleName() + ">.");
				return null;
			}

			for (Class<?> superClazz : ClassUtil.getHierarchy(typeStructure.getRaw())) {
				deserializeClass(instance, superClazz, map, pathStack);
			}

			return instance;
		}
	}

	private void deserializeClass(Object instance, Class<?> clazz, Map<String, Object> map, Deque<Class<?>> pathStack) {
		for (Field field : clazz.getDeclaredFields()) {
			if (!field.isAnnotationPresent(Export.class)) {
				continue;
			}

			field.setAccessible(true);
			// A missing key leaves the field at its constructor value, while a key mapped to null
			// is still deserialized and set.
			if (!map.containsKey(field.getName())) {
				continue;
			}

			Object rawData = map.get(field.getName());
			// Unlike serialize, only the declared type is available here, so the data is read as
			// the field's declared type.
			ReflectionUtil.TypeStructure fieldTypeStructure = ReflectionUtil.getTypeStructure(field.getGenericType());
			Object deserialized = Core.instance.getSerializerManager().deserialize(rawData, fieldTypeStructure, pathStack);
			try {
				// A failed set is logged as a warning, and the loop moves on to the next field.
				field.set(instance, deserialized);
			} catch (Exception e) {
				Core.instance.getLogManager().log(LogType.WARNING, "Unable to set field (" + field.getName() + ") on object of type <" + clazz.getSimpleName() + ">.");
			}
		}
	}
}
