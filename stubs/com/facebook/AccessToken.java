// Stand-in for the Facebook SDK's AccessToken: not the real SDK. A token names the Facebook account
// (id, e-mail, name) that a sign-in ends with. Nothing issues tokens here: a caller (a test, or the
// run script) builds one and makes it current with setCurrentAccessToken; the stand-in LoginButton
// and GraphRequest then sign in with that account. No current token means the login is cancelled.
package com.facebook;

/**
 * Unlike the SDK's token, this one carries an e-mail and a name, and setting the current token
 * only stores it, with no caching or change broadcast.
 */
public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final String email;
    private final String name;

    public AccessToken(String token, String userId, String email, String name) {
        this.token = token;
        this.userId = userId;
        this.email = email;
        this.name = name;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
