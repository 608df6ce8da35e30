/*
 * Mutable holder with setters for both fields and a no-argument constructor. Nothing here checks
 * the user id, or checks that the timestamp matches the stated format, so callers must produce
 * both correctly.
 */
package com.garlevio.darmoresidence.model;

/**
 * The "session" object of a request: the signed-in user id and a UTC "yyyy-MM-dd HH:mm:ss" timestamp.
 */
public class SessionResponse {

    private String userId;
    private String timestamp;

    public SessionResponse() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
