/*
 * Carries status, payload, a top-level userId and message, all read-only through getters. userId
 * sits beside payload rather than inside it, and any of the four is null when the reply leaves it
 * out.
 */
package com.garlevio.darmoresidence.model.login;

import com.garlevio.darmoresidence.model.PayloadResponse;
import com.garlevio.darmoresidence.model.StatusResponse;

/**
 * Answer of the username check, the forgot-password steps and the registration OTP steps.
 */
public class UsernameResponse {

    private StatusResponse status;
    private PayloadResponse payload;
    private String userId;
    private String message;

    public UsernameResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public PayloadResponse getPayload() {
        return payload;
    }

    public String getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }
}
