package dev.duplicat.lumix.node.annotations;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Hides a property until the specified field of the node is set to the specified value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Dependants.class)
public @interface Depend {
    /**
     * Name of another field on the same node, such as "projectionType".
     */
    String field();

    /**
     * Written as text, such as "PERSPECTIVE" or "true", because annotation members cannot hold
     * arbitrary objects.
     */
    String value();
}
