/*
 * Static native menu calls: initWithTitle returns a long handle, and the other methods take it as
 * their menu argument.
 */
package dev.duplicat.lumix.platform.osx;

public class NSMenu {
    private NSMenu() {}

    public static native long initWithTitle(String title);

    public static native void addItem(long menu, long item);

    public static native void insertItem(long menu, long item, int index);

    public static native void setAutoenablesItems(long menu, boolean autoenablesItems);
}
