package dev.duplicat.lumix.node.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that the property should show an alpha channel, 
 * this can be used for properties like {@link java.awt.Color}
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Alpha {}
