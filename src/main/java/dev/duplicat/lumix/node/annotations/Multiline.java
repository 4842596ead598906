package dev.duplicat.lumix.node.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that the property should be displayed as a multiline text field.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Multiline {}
