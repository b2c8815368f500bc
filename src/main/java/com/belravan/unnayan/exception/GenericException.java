/*
 * Checked exception that carries only the error message the caller passes in.
 */
package com.belravan.unnayan.exception;

public class GenericException extends Exception {

    public GenericException(String errorMessage) {
        super(errorMessage);
    }
}
