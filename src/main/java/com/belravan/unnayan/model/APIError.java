package com.belravan.unnayan.model;

/**
 * Error body of a failed API call (success, code, message); httpCode is the HTTP status, set by the client.
 */
public class APIError {
    private int code;
    private int httpCode;
    private String message;
    private boolean success;

    public int getCode() {
        return code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
