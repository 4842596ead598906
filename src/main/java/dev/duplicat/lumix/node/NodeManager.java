/*
 * Keeps two registries of node classes, a set of plain node classes and a map of script node
 * classes keyed by fully qualified name, and answers which registered classes directly extend a
 * given class.
 */
package dev.duplicat.lumix.node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NodeManager {

    private final Set<Class<? extends Node>> nodes = new HashSet<>();
    /**
     * Keyed by getName, so registering another class object with the same name replaces the
     * earlier entry, and getNewScriptClass maps an old class object to that replacement; it
     * returns null for a name not registered.
     */
    private final Map<String, Class<? extends Node>> scriptNodes = new HashMap<>();

    public void registerNode(Class<? extends Node> node) {
        this.nodes.add(node);
    }

    public void registerScriptNode(Class<? extends Node> node) {
        this.scriptNodes.put(node.getName(), node);
    }

    public void clearScriptNodes() {
        this.scriptNodes.clear();
    }

    public Class<? extends Node> getNewScriptClass(Class<? extends Node> oldClass) {
        return this.scriptNodes.get(oldClass.getName());
    }

    public boolean isScriptNode(Class<? extends Node> node) {
        return this.scriptNodes.containsKey(node.getName());
    }

    public Set<Class<? extends Node>> getChildScriptNodes(Class<? extends Node> parent) {
        Set<Class<? extends Node>> childNodes = new HashSet<>();
        for (Class<? extends Node> node : this.scriptNodes.values()) {
            // Only direct subclasses match: if C extends B and B extends A, asking for A returns B
            // but not C.
            if (node.getSuperclass().equals(parent)) {
                childNodes.add(node);
            }
        }
        return childNodes;
    }

    public Set<Class<? extends Node>> getAllChildNodes(Class<? extends Node> parent) {
        Set<Class<? extends Node>> childNodes =  getChildNodes(parent);
        Set<Class<? extends Node>> childScriptNodes = getChildScriptNodes(parent);

        // Adds into the set freshly built by getChildNodes; a class present in both registries
        // appears once.
        childNodes.addAll(childScriptNodes);

        return childNodes;
    }

    public Set<Class<? extends Node>> getChildNodes(Class<? extends Node> parent) {
        Set<Class<? extends Node>> childNodes = new HashSet<>();
        for (Class<? extends Node> node : this.nodes) {
            if (node.getSuperclass().equals(parent)) {
                childNodes.add(node);
            }
        }
        return childNodes;
    }
}
