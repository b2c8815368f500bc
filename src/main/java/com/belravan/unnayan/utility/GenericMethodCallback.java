/*
 * A callback taking any number of untyped arguments, whose meaning each caller defines.
 */
package com.belravan.unnayan.utility;

public interface GenericMethodCallback {
    void run(Object... objects);
}
