package com.belravan.unnayan.exception;

import com.belravan.unnayan.model.APIError;

/**
 * Checked exception carrying the server's APIError (message, error code and HTTP code).
 */
public class GeneralException extends Exception {

    private final APIError error;

    public GeneralException(APIError error) {
        super(error != null ? error.getMessage() : null);
        this.error = error;
    }

    public APIError getError() {
        return error;
    }
}
