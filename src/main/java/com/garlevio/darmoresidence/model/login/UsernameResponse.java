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
    private String emailOrTelp;
    private String message;

    public UsernameResponse() {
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmailOrTelp() {
        return emailOrTelp;
    }

    public void setEmailOrTelp(String emailOrTelp) {
        this.emailOrTelp = emailOrTelp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
