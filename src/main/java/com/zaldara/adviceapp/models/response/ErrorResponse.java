package com.zaldara.adviceapp.models.response;

/**
 * Error body of the backend: {"code": ..., "message": ...}.
 */
public class ErrorResponse {
    public int code;
    public String message;

    @Override
    public String toString() {
        return message;
    }
}
