/*
 * Captures a generic Java type as a tree of raw classes and type arguments. It also converts that
 * tree to and from nested maps of class names, so it can be serialized. Plain classes and
 * parameterized types are kept; any other Type becomes Object. Class names are resolved through
 * the script class loader on the way back, and annotations attached to a node are not part of the
 * map form.
 */
package dev.duplicat.lumix.util;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import java.lang.annotation.Annotation;
import java.lang.invoke.MethodType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionUtil {
    private ReflectionUtil() {}

    /**
     * Recurses into type arguments, so Map<String, List<Integer>> becomes Map with args [String,
     * List with args [Integer]]. Wildcards, type variables and generic arrays fall through to
     * Object.
     */
    public static TypeStructure getTypeStructure(Type type) {
        if (type instanceof Class<?> clazz) {
            return new TypeStructure(clazz, null);
        } else if (type instanceof ParameterizedType pt) {
            Type raw = pt.getRawType();
            Type[] args = pt.getActualTypeArguments();
            TypeStructure[] typeStructures = new TypeStructure[args.length];
            for (int i = 0; i < args.length; i++) {
                typeStructures[i] = getTypeStructure(args[i]);
            }
            if (raw instanceof Class<?> rawClass) {
                return new TypeStructure(rawClass, typeStructures);
            }
        }

        return new TypeStructure(Object.class, null);
    }

    public static Map<String, Object> toMap(TypeStructure typeStructure) {
        Map<String, Object> map = new HashMap<>();
        // Primitive raw types are stored under their wrapper name: int is written as
        // "java.lang.Integer". A round trip through fromMap therefore yields the wrapper class,
        // not the primitive.
        map.put("raw", MethodType.methodType(typeStructure.getRaw()).wrap().returnType().getName());
        // The "args" key is written only for a non-empty argument list, which fromMap reads back
        // as null args.
        if (typeStructure.getArgs() != null && typeStructure.getArgs().length > 0) {
            List<Map<String, Object>> args = new ArrayList<>();
            for (TypeStructure arg : typeStructure.getArgs()) {
                args.add(toMap(arg));
            }
            map.put("args", args);
        }
        return map;
    }

    public static TypeStructure fromMap(Map<String, Object> map) {
        String rawName = map.get("raw").toString();
        Class<?> rawClass;

        try {
            // The class is looked up without running its static initializers, through the script
            // class loader so script-defined types can be found. An unknown name logs an error and
            // returns null.
            rawClass = Class.forName(rawName, false, Core.instance.getScriptClassLoader().getClassLoader());
        } catch (ClassNotFoundException e) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unknown serialized type: " + rawName);
            return null;
        }

        Object args = map.get("args");
        TypeStructure[] typeStructures = null;
        if (args instanceof List<?> list && !list.isEmpty()) {
            typeStructures = new TypeStructure[list.size()];
            for (int i = 0; i < list.size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> child = (Map<String, Object>) list.get(i);
                // A nested unknown class makes its slot in the array null, while the rest of the
                // tree is still built.
                typeStructures[i] = fromMap(child);
            }
        }

        return new TypeStructure(rawClass, typeStructures);
    }

    /**
     * One node of the type tree: a raw class, optional child nodes in declaration order, and an
     * optional annotation array that callers set separately.
     */
    public static class TypeStructure {
        private final Class<?> raw;
        private final TypeStructure[] args;
        private Annotation[] annotations;

        public TypeStructure(Class<?> raw, TypeStructure[] args) {
            this.raw = raw;
            this.args = args;
        }

        public Class<?> getRaw() {
            return raw;
        }

        public TypeStructure[] getArgs() {
            return args;
        }

        /**
         * Returns the first stored annotation that is an instance of the requested type, or null
         * when none matches or no annotations were set.
         */
        public <T extends Annotation> T getAnnotation(Class<T> type) {
            if (annotations == null) return null;

            for (Annotation annotation : annotations) {
                if (type.isInstance(annotation)) {
                    return type.cast(annotation);
                }
            }

            return null;
        }

        public Annotation[] getAnnotations() {
            return annotations;
        }

        public void setAnnotations(Annotation[] annotations) {
            this.annotations = annotations;
        }
    }
}
