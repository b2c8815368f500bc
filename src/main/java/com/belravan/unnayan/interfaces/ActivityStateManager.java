/*
 * Declares a boolean active flag that implementers can set and read.
 */
package com.belravan.unnayan.interfaces;

public interface ActivityStateManager {
    public abstract boolean setActive(Boolean active);
    public abstract boolean getActive();
}
