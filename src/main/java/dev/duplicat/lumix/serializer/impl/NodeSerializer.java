/*
 * Saves a node tree by writing the node's own data with the serializer that would handle it if
 * this one were absent, then adding a "children" list of wrapped child nodes to that same map.
 * Loading reverses this and reattaches each child in stored order.
 */
package dev.duplicat.lumix.serializer.impl;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.serializer.Serializer;
import dev.duplicat.lumix.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public class NodeSerializer implements Serializer<Node> {
    @Override
    public Object serialize(Node object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        if (object == null) {
            return null;
        }

        // Passing this as ignore keeps the call from coming back into this method; the returned
        // wrapper holds _type and _value, and "children" is added beside them.
        Map<String, Object> map = (Map<String, Object>) Core.instance.getSerializerManager().serialize(object, typeStructure, path, this);
        List<Object> serializedChildren = new ArrayList<>();

        for (Node child : object.getChildren()) {
            // Each child uses its runtime class, so subclass nodes are saved as their own type.
            ReflectionUtil.TypeStructure childTypeStructure = ReflectionUtil.getTypeStructure(child.getClass());
            Object serialized = Core.instance.getSerializerManager().serialize(child, childTypeStructure, path);

            serializedChildren.add(serialized);
        }

        map.put("children", serializedChildren);

        return map;
    }

    @Override
    public Node deserialize(Object object, ReflectionUtil.TypeStructure typeStructure, Deque<Class<?>> path) {
        // Anything other than a map, null included, loads as no node.
        if (!(object instanceof Map)) {
            return null;
        }

        Node node = Core.instance.getSerializerManager().deserialize(object, typeStructure, path, this);
        Map<String, Object> map = (Map<String, Object>) object;

        List<?> childData = (List<?>) map.get("children");

        if (childData != null) {
            for (Object child : childData) {
                // Node is only the fallback type here; the child's stored _type selects its real
                // class.
                ReflectionUtil.TypeStructure childTypeStructure = ReflectionUtil.getTypeStructure(Node.class);
                Node deserialized = Core.instance.getSerializerManager().deserialize(child, childTypeStructure, path);

                node.addChildSilent(deserialized);
            }
        }

        return node;
    }
}
