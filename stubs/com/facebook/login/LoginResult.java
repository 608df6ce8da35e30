// Stand-in for the Facebook SDK's LoginResult: not the real SDK. The token a login ended with and the
// permissions it was asked for.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = Collections.unmodifiableSet(recentlyGrantedPermissions);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
