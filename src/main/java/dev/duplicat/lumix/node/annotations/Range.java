package dev.duplicat.lumix.node.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Specifies the valid range for numeric properties in the editor.
 *
 * @param min   the minimum value (default 0)
 * @param max   the maximum value (default 1)
 * @param speed the drag speed multiplier (default 0.01)
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Range {
    float min() default 0;

    float max() default 1;

    /**
     * Without arguments this gives a 0 to 1 range at 0.01 per drag step, as used by
     * ambientIntensity.
     */
    float speed() default 0.01f;
}
