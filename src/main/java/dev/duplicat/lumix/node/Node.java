/*
 * Base scene-graph element: each node holds a parent link and an ordered child list. Every
 * lifecycle entry point runs the node's own hook and then recurses into the children, so one call
 * on a root drives the whole subtree. Hook exceptions are caught and logged per node, so one
 * failing node does not stop its siblings or children. Prefab state is a map of field-name
 * overrides that propertyChanged fills and applyPrefabOverrides writes back by reflection.
 * Dirtiness is pushed down when marked and gathered up when queried.
 */
package dev.duplicat.lumix.node;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.Dirty;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.tag.Tag;
import dev.duplicat.lumix.util.ClassUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joml.Vector3f;

public class Node implements Dirty {

    @Export(visible = false)
    protected UUID id = UUID.randomUUID();

    @Export
    protected String name;

    @Export
    protected Tag tag;

    @Export
    protected boolean active = true;

    @Export(visible = false)
    private AssetReference<PrefabAsset> prefabReference;

    /**
     * Maps field name to value; filled by propertyChanged while the node sits inside a prefab, and
     * written onto fields by applyPrefabOverrides.
     */
    @Export(visible = false)
    private Map<String, Object> prefabOverrides = new HashMap<>();

    /**
     * Null for a root or a detached node; set and cleared only by the child-management methods.
     */
    private Node parent;

    private final List<Node> children = new ArrayList<>();

    /**
     * Holds only this node's own flag; isDirty also checks descendants.
     */
    private boolean dirty;

    /**
     * Set only by discard; no method here clears it.
     */
    private boolean discarded;

    public Node() {
        // The default name comes from the runtime class, so a plain Node is named "New Node".
        this.name = "New " + this.getClass().getSimpleName();
    }

    public Node(String name) {
        this.name = name;
    }

    public void preSetup() {
        // Catching here lets the children still run when this hook fails; only the first stack
        // frame of the exception is logged.
        try {
            this.onPreSetup();
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.ERROR, e.getClass().getSimpleName() + ": " + e.getMessage() + "\nat " + e.getStackTrace()[0]);
        }
        for (Node child : this.children) {
            child.preSetup();
        }
    }

    public void onPreSetup() {

    }

    public void setup() {
        try {
            this.onSetup();
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.ERROR, e.getClass().getSimpleName() + ": " + e.getMessage() + "\nat " + e.getStackTrace()[0]);
        }
        // Iterating a copy lets a child's hook add or remove siblings without a
        // ConcurrentModificationException from this loop.
        for (Node child : new ArrayList<>(this.children)) {
            child.setup();
        }
    }

    public void onSetup() {

    }

    public void execute(float delta) {
        // An inactive node skips its hook and its whole subtree, whatever the children's own flags
        // are.
        if (!this.active) {
            return;
        }
        try {
            this.onExecute(delta);
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.ERROR, e.getClass().getSimpleName() + ": " + e.getMessage() + "\nat " + e.getStackTrace()[0]);
        }
        for (Node child : new ArrayList<>(this.children)) {
            child.execute(delta);
        }
    }

    public void onExecute(float delta) {

    }

    public void init() {
        try {
            this.onInit();
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.ERROR, e.getClass().getSimpleName() + ": " + e.getMessage() + "\nat " + e.getStackTrace()[0]);
        }
        for (Node child : this.children) {
            child.init();
        }
    }

    public void onInit() {

    }

    /**
     * Unlike execute and update, enable and disable ignore the active flag and reach every
     * descendant.
     */
    public void enable() {
        try {
            this.onEnable();
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.ERROR, e.getClass().getSimpleName() + ": " + e.getMessage() + "\nat " + e.getStackTrace()[0]);
        }
        for (Node child : this.children) {
            child.enable();
        }
    }

    public void onEnable() {

    }

    public void disable() {
        try {
            this.onDisable();
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.ERROR, e.getClass().getSimpleName() + ": " + e.getMessage() + "\nat " + e.getStackTrace()[0]);
        }
        for (Node child : this.children) {
            child.disable();
        }
    }

    public void onDisable() {

    }

    public void update(float delta) {
        if (!this.active) {
            return;
        }
        try {
            this.onUpdate(delta);
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.ERROR, e.getClass().getSimpleName() + ": " + e.getMessage() + "\nat " + e.getStackTrace()[0]);
        }
        for (Node child : new ArrayList<>(this.children)) {
            child.update(delta);
        }
    }

    public void onUpdate(float delta) {

    }

    public void destroy() {
        try {
            this.onDestroy();
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.ERROR, e.getClass().getSimpleName() + ": " + e.getMessage() + "\nat " + e.getStackTrace()[0]);
        }
        for (Node child : this.children) {
            child.destroy();
        }
    }

    public void onDestroy() {

    }

    public void propertyChanged(String fieldName, Object value) {
        // True when this node or any ancestor is a prefab root, so edits inside a prefab instance
        // are recorded as overrides; outside a prefab nothing is stored.
        if (isPrefab()) {
            setPrefabOverride(fieldName, value);
        }
    }

    public void discard() {
        this.discarded = true;
    }

    public boolean isDiscarded() {
        return this.discarded;
    }

    public void addChild(Node child) {
        // Captured before reparenting: only a child that had no parent gets preSetup and setup, so
        // moving an existing node does not run them again.
        boolean moved = child.parent != null;
        addChildSilent(child);
        if (!moved) {
            child.preSetup();
            child.setup();
        }

        // markDirty also flags every descendant, including the new child.
        markDirty();

    }

    public void addChild(Node child, int index) {
        boolean moved = child.parent != null;
        addChildSilent(child, index);
        if (!moved) {
            child.preSetup();
            child.setup();
        }

        markDirty();
    }

    public void addChildSilent(Node child) {
        addChildSilent(child, children.size());
    }

    private void addChildSilent(Node child, int index) {
        if (child == null || child == this) {
            return;
        }

        Node oldParent = child.parent;
        // When reordering within the same parent, the list is one shorter after removal, so the
        // index is clamped; for example, with three children, moving the first to index 3 removes
        // it and then inserts at min(3, 2) = 2, the end.
        if (oldParent == this) {
            children.remove(child);
            children.add(Math.min(index, children.size()), child);
        } else {

            // The child leaves its old parent's list so it never sits under two parents; on this
            // path the index must lie between 0 and the current size, or ArrayList.add throws.
            if (child.parent != null) {
                child.parent.children.remove(child);
            }
            child.parent = this;
            this.children.add(index, child);
        }
    }

    public void removeChildSilent(Node child) {
        if (child == null || child == this) {
            return;
        }

        // Only an actual child is destroyed; destroy runs over its subtree before parent is
        // cleared, so onDestroy still sees the parent. Nothing is marked dirty here.
        if (this.children.remove(child)) {
            child.destroy();
            child.parent = null;
        }
    }

    public void removeChild(Node child) {
        removeChildSilent(child);
        markDirty();
    }

    public void replaceChild(Node oldChild, Node newChild) {
        if (oldChild == null || newChild == null) {
            return;
        }
        // Taken before removal so the new child lands in the old child's slot; neither step runs
        // setup hooks or marks anything dirty.
        int index = children.indexOf(oldChild);
        removeChildSilent(oldChild);
        addChildSilent(newChild, index);
    }

    public void getLocalBounds(Vector3f outMin, Vector3f outMax) {}

    public void getBounds(Vector3f outMin, Vector3f outMax) {}

    public List<Node> traverse(TraversalOrder traversalOrder) {
        List<Node> nodes = new ArrayList<>();
        traverse(this, nodes, traversalOrder);
        return nodes;
    }

    private void traverse(Node node, List<Node> nodes, TraversalOrder traversalOrder) {
        // PRE lists a node before its descendants, POST after them; for example, A with children B
        // and C gives A, B, C for PRE and B, C, A for POST.
        if (traversalOrder == TraversalOrder.PRE) {
            nodes.add(node);
        }
        for (Node child : node.getChildren()) {
            traverse(child, nodes, traversalOrder);
        }
        if (traversalOrder == TraversalOrder.POST) {
            nodes.add(node);
        }
    }

    public enum TraversalOrder {
        POST,
        PRE
    }

    public boolean isChild(Node node) {
        return this.children.contains(node);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Node getParent() {
        return parent;
    }

    public List<Node> getChildren() {
        // Returns the live list, so changing it directly leaves parent fields and dirty flags
        // untouched.
        return children;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // No-op when unchanged, so enable or disable fires once per real transition and cascades
        // to all descendants.
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (active) {
            enable();
        } else {
            disable();
        }
    }

    public boolean isPrefabRoot() {
        // A reference whose asset does not resolve does not count as a root.
        return prefabReference != null && prefabReference.get() != null;
    }

    public boolean isPrefab() {
        Node current = this;
        while (current != null) {
            if (current.isPrefabRoot()) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    public boolean isActiveInHierarchy() {
        Node current = this;
        while (current != null) {
            if (!current.isActive()) {
                return false;
            }
            current = current.getParent();
        }
        return true;
    }

    /**
     * Clears only this node's reference; the overrides map is kept, and isPrefab can still be true
     * through an ancestor.
     */
    public void unpackPrefab() {
        this.prefabReference = null;

        markDirty();
    }

    public AssetReference<PrefabAsset> getPrefabReference() {
        return prefabReference;
    }

    public void setPrefabReference(AssetReference<PrefabAsset> prefabReference) {
        this.prefabReference = prefabReference;
    }

    public Map<String, Object> getPrefabOverrides() {
        return prefabOverrides;
    }

    public void setPrefabOverrides(Map<String, Object> prefabOverrides) {
        this.prefabOverrides = prefabOverrides;
    }

    public void copyPrefabOverrides(Node node) {
        // Shares the other node's map object rather than copying it, then pairs children by
        // position up to the shorter of the two lists.
        setPrefabOverrides(node.getPrefabOverrides());

        for (int i = 0; i < Math.min(children.size(), node.getChildren().size()); ++i) {
            children.get(i).copyPrefabOverrides(node.getChildren().get(i));
        }
    }

    public void setPrefabOverride(String name, Object value) {
        prefabOverrides.put(name, value);
    }

    public boolean hasPrefabOverride(String name) {
        return prefabOverrides.containsKey(name);
    }

    public void revertPrefabOverride(String name) {
        prefabOverrides.remove(name);
    }

    public void revertPrefabOverrides() {
        prefabOverrides.clear();
        for (Node child : children) {
            child.revertPrefabOverrides();
        }
    }

    public void applyPrefabOverrides() {
        // Each override is tried against every class from ClassUtil.getHierarchy, and classes
        // without the field are skipped, so a key that matches no field is silently dropped.
        // Values are written straight to the fields, bypassing setters such as setActive, so no
        // enable or disable hook fires.
        for (Map.Entry<String, Object> entry : this.prefabOverrides.entrySet()) {
            String fieldName = entry.getKey();
            Object value = entry.getValue();
            for (Class<?> clazz : ClassUtil.getHierarchy(getClass())) {
                try {
                    Field field = clazz.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    field.set(this, value);
                } catch (NoSuchFieldException e) {
                    // ignore
                } catch (IllegalAccessException e) {
                    Core.instance.getLogManager().log(LogType.ERROR, "Unable to set override for '" + fieldName + "'");
                }
            }
        }
        for (Node child : children) {
            child.applyPrefabOverrides();
        }
    }


    public Tag getTag() {
        return tag;
    }

    public boolean compareTag(String name) {
        return tag != null && tag.getName().equals(name);
    }

    @Override
    public void markDirty() {
        // Flags the whole subtree, not just this node.
        dirty = true;
        for (Node child : children) {
            child.markDirty();
        }
    }

    @Override
    public void clearDirty() {
        dirty = false;
        for (Node child : children) {
            child.clearDirty();
        }
    }

    @Override
    public boolean isDirty() {
        // Dirty if this node's flag or any descendant's is set, so marking one child alone makes
        // every ancestor report dirty.
        if (dirty) {
            return true;
        }
        for (Node child : children) {
            if (child.isDirty()) {
                return true;
            }
        }
        return false;
    }
}
