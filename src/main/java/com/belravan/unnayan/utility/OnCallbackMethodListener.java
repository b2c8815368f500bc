package com.belravan.unnayan.utility;

/**
 * Result of a server call: failed tells whether it went wrong, result carries the data or the
 * error text.
 */
public interface OnCallbackMethodListener {
    void run(Boolean failed, String result);
}
