package com.garlevio.darmoresidence.model.login;

import com.garlevio.darmoresidence.model.PayloadResponse;
import com.garlevio.darmoresidence.model.StatusResponse;

/**
 * Answer of the login, OTP-login, registration, profile and mobile-config calls.
 */
public class PasswordResponse {

    private StatusResponse status;
    private PayloadResponse payload;
    private String token;
    private String message;

    public PasswordResponse() {
    }

    public StatusResponse getStatus() {
        return status;
    }

    public void setStatus(StatusResponse status) {
        this.status = status;
    }

    public PayloadResponse getPayload() {
        return payload;
    }

    public void setPayload(PayloadResponse payload) {
        this.payload = payload;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
