/*
 * A typed handle holding a node id and class; get resolves them against the stage manager's
 * current stage on each call instead of caching the node.
 */
package dev.duplicat.lumix.node;

import dev.duplicat.lumix.Core;

import java.util.UUID;

public class NodeReference<T extends Node> {

    @Export
    private UUID id;

    @Export
    private Class<T> type;

    public NodeReference() {
    }

    public NodeReference(UUID id, Class<T> type) {
        this.id = id;
        this.type = type;
    }

    public T get() {
        return Core.instance.getStageManager().get().findNodeById(id, type);
    }

    public UUID getId() {
        return id;
    }

    public Class<T> getType() {
        return type;
    }
}
