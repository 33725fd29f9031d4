package com.zaldara.adviceapp.common;

/**
 * Body of the backend's answer to a Retrofit request: a status code and a message.
 */
public class ApiResponse {
    public int code;
    public String message;
}
