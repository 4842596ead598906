/*
 * Tracks whether an object has unsaved changes.
 */
package dev.duplicat.lumix.asset;

public interface Dirty {

    void markDirty();
    void clearDirty();
    boolean isDirty();
}
