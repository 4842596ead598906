/*
 * Runtime-retained field marker, readable through reflection, whose visible flag defaults to true.
 */
package dev.duplicat.lumix.node;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Export {
    boolean visible() default true;
}
