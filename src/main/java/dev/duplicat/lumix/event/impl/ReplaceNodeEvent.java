/*
 * Immutable event carrying the node being replaced and the node that replaces it. Both references
 * are stored as given and returned unchanged.
 */
package dev.duplicat.lumix.event.impl;

import dev.duplicat.lumix.event.Event;
import dev.duplicat.lumix.node.Node;

public class ReplaceNodeEvent implements Event {

    private final Node oldNode;
    private final Node newNode;

    public ReplaceNodeEvent(Node oldNode, Node newNode) {
        this.oldNode = oldNode;
        this.newNode = newNode;
    }

    public Node getOldNode() {
        return oldNode;
    }

    public Node getNewNode() {
        return newNode;
    }
}
