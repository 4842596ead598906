/*
 * Stores an enum value as its constant name and finds the matching constant on load, so reordering
 * constants keeps saved data valid but renaming one does not.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;

public class EnumSerializer implements Serializer<Object> {
    @Override
    public Object serialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        return ((Enum<?>) object).name();
    }

    @Override
    public Object deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        Class<?> enumClass = typeStructure.getRaw();

        // A constant with its own body has an anonymous subclass as its runtime class, and that
        // subclass's superclass is the enum that holds the constants.
        if (!enumClass.isEnum()) {
            enumClass = enumClass.getSuperclass();
        }

        Object[] constants = enumClass.getEnumConstants();

        // getEnumConstants returns null when the class is not an enum.
        if (constants == null || constants.length == 0) {
            return null;
        }

        String name = (String) object;

        for (Object constant : constants) {
            Enum<?> enumConstant = (Enum<?>) constant;

            if (enumConstant.name().equals(name)) {
                return enumConstant;
            }
        }

        Core.instance.getLogManager().log(LogType.ERROR, "No enum constant with name " + name + " found.");

        return null;
    }
}
