package dev.duplicat.lumix.constraint;

import dev.duplicat.lumix.node.Export;

/**
 * Per-axis lock flags, stored independently so any combination of axes can be locked.
 */
public class Lock {

    @Export
    private boolean x;

    @Export
    private boolean y;

    @Export
    private boolean z;

    /**
     * All three axes start unlocked, since boolean fields default to false.
     */
    public Lock() {

    }

    public Lock(boolean x, boolean y, boolean z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the three flags, so later changes to either Lock leave the other alone; a null
     * argument throws NullPointerException.
     */
    public Lock(Lock lock) {
        this.x = lock.x;
        this.y = lock.y;
        this.z = lock.z;
    }

    /**
     * Whether the X axis is locked.
     *
     * @return true if the X axis is locked
     */
    public boolean isXLocked() {
        return x;
    }

    /**
     * Whether the Y axis is locked.
     *
     * @return true if the Y axis is locked
     */
    public boolean isYLocked() {
        return y;
    }

    /**
     * Whether the Z axis is locked.
     *
     * @return true if the Z axis is locked
     */
    public boolean isZLocked() {
        return z;
    }

    /**
     * Sets whether the X axis is locked.
     *
     * @param x whether the X axis is locked
     */
    public void setXLocked(boolean x) {
        this.x = x;
    }

    /**
     * Sets whether the Y axis is locked.
     *
     * @param y whether the Y axis is locked
     */
    public void setYLocked(boolean y) {
        this.y = y;
    }

    /**
     * Sets whether the Z axis is locked.
     *
     * @param z whether the Z axis is locked
     */
    public void setZLocked(boolean z) {
        this.z = z;
    }
}
