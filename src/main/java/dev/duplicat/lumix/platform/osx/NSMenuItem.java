/*
 * Static native menu-item calls that work on long handles. initWithTitle creates an item and the
 * setters change it through its handle. A Callback is handed to initDelegate, which also returns a
 * long handle.
 */
package dev.duplicat.lumix.platform.osx;

public class NSMenuItem {
    private NSMenuItem() {}

    public static native long initDelegate(Callback callback);

    public static native long initWithTitle(String title, String keyEquivalent);

    public static native void setKeyEquivalentModifierMask(long item, int modifierMask);

    public static native void setSubmenu(long item, long menu);

    public static native void setEnabled(long item, boolean enabled);

    public static native void setTitle(long item, String title);

    public static native void setTag(long item, int tag);

    public static native void setAction(long item, long selector);

    /**
     * Its single method gets an int tag when a menu item is clicked.
     */
    public interface Callback {
        void onMenuItemClicked(int tag);
    }
}
