/*
 * Static native calls that pass the shared application and its menus around as raw long handles;
 * the private constructor blocks instances.
 */
package dev.duplicat.lumix.platform.osx;

public class NSApplication {
    private NSApplication() {}

    public static native long getSharedApplication();

    public static native long getMainMenu(long application);

    public static native void setMainMenu(long application, long menu);

    public static native void activate(long application);
}
