package com.belravan.unnayan.utility;

/**
 * Like OnCallbackMethodListener, with any number of result strings (an error text when failed).
 */
public interface OnCallbackMethodDynamicListener {
    void run(Boolean failed, String... results);
}
