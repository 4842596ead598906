/*
 * Converts a Color's 0-255 channels to 0-1 floats; e.g. 255 becomes 1.0 and 128 about 0.502.
 * toVector4 keeps alpha as well.
 */
package dev.duplicat.lumix.util;

import org.joml.Vector3f;
import org.joml.Vector4f;

import java.awt.Color;

public class ColorUtil {

    public static Vector3f toVector3(Color color) {
        return new Vector3f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
    }

    public static Vector4f toVector4(Color color) {
        return new Vector4f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, color.getAlpha() / 255f);
    }
}
