/*
 * Stores a Class as its name and resolves it again through the script class loader, so classes
 * defined by scripts can be found.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.Deque;

public class ClassSerializer implements Serializer<Class<?>> {
    @Override
    public Object serialize(Class<?> object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        // getName gives the binary name, so a nested class appears with a $ separator.
        return object.getName();
    }

    @Override
    public Class<?> deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        try {
            // Passing false loads the class without running its static initializers; an unknown
            // name is logged and yields null.
            return Class.forName((String) object, false, Core.instance.getScriptClassLoader().getClassLoader());
        } catch (ClassNotFoundException e) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to deserialize class '" + object + "'.");

            return null;
        }
    }
}
