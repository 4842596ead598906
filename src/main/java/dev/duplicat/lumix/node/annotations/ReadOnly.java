package dev.duplicat.lumix.node.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that the property is not editable.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReadOnly {}
