package dev.duplicat.lumix.node.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds multiple {@link Depend} annotations.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Dependants { Depend[] value(); }
