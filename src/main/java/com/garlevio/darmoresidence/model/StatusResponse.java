/*
 * Getter-only holder that Gson fills; a missing key leaves its field null, and null never equals
 * "000".
 */
package com.garlevio.darmoresidence.model;

/**
 * Result status carried by every API answer; statusCode "000" means success.
 */
public class StatusResponse {

    private String statusCode;
    private String statusDesc;

    public StatusResponse() {
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusDesc() {
        return statusDesc;
    }
}
