/*
 * Holds a session with getters and setters, so app code can fill it as well as read it. expired is
 * kept as text and must be parsed in its pattern before it can be compared with the current time.
 */
package com.garlevio.darmoresidence.model.login;

/**
 * A signed-in session: user id, access token and its expiry ("yyyy-MM-dd HH:mm:ss").
 */
public class UserLoginResponse {

    private String userId;
    private String accessToken;
    private String expired;

    public UserLoginResponse() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }
}
