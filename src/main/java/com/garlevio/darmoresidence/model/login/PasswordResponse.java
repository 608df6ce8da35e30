/*
 * Wraps a server reply in status, payload and message. All three are read-only through getters and
 * null when the reply sets none, so callers check status before they use payload.
 */
package com.garlevio.darmoresidence.model.login;

import com.garlevio.darmoresidence.model.PayloadResponse;
import com.garlevio.darmoresidence.model.StatusResponse;

/**
 * Answer of the login, OTP-login, registration, profile and mobile-config calls.
 */
public class PasswordResponse {

    private StatusResponse status;
    private PayloadResponse payload;
    private String message;

    public PasswordResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public PayloadResponse getPayload() {
        return payload;
    }

    public String getMessage() {
        return message;
    }
}
