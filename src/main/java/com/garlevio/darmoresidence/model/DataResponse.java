/*
 * Generic envelope that Gson fills using the T declared by the calling method. It has only
 * getters, and each field is null when its key is absent.
 */
package com.garlevio.darmoresidence.model;

/**
 * An answer whose result sits under "data" (the social sign-in and profile calls). data is null
 * when the call failed; message then tells why.
 */
public class DataResponse<T> {

    private StatusResponse status;
    private String message;
    private T data;

    public DataResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
