// Stand-in for Firebase Auth's FirebaseUser: not the real library. The user a caller signed in with
// FirebaseAuth.setCurrentUser.
package com.google.firebase.auth;

public final class FirebaseUser {
    private final String email;
    private final String displayName;

    /**
     * The library's FirebaseUser is abstract, never constructed by callers.
     */
    public FirebaseUser(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
