/*
 * Modifier-key bit masks meant to be ORed together, e.g. Command | Shift = 1048576 + 131072 =
 * 1179648.
 */
package dev.duplicat.lumix.platform.osx;

public class NSEventModifierFlags {
    private NSEventModifierFlags() {}

    public static final int Command = 1 << 20;
    public static final int Option = 1 << 19;
    public static final int Shift = 1 << 17;
}
