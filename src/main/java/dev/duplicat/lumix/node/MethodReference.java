/*
 * Stores a node id and a method name, and execute finds that node in the stage manager's current
 * stage and calls the named no-argument method on it by reflection.
 */
package dev.duplicat.lumix.node;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import java.lang.reflect.Method;
import java.util.UUID;

public class MethodReference {

    @Export
    private UUID id;

    @Export
    private String methodName;

    public MethodReference() {
    }

    public MethodReference(UUID id) {
        this.id = id;
    }


    public Node get() {
        return Core.instance.getStageManager().get().findNodeById(id, Node.class);
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * Returns quietly if the node is not found or no name is set; getMethod finds only public
     * no-argument methods, inherited ones included, and any lookup or invocation failure is logged
     * as a warning rather than thrown.
     */
    public void execute() {
        Node node = get();
        if (node == null) {
            return;
        }
        if (methodName == null || methodName.isEmpty()) {
            return;
        }

        try {
            Method m = node.getClass().getMethod(methodName);
            m.invoke(node);
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to invoke method: " + e.getMessage());
        }


    }
}
