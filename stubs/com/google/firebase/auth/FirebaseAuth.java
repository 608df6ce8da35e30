// Stand-in for Firebase Auth's FirebaseAuth: not the real library, no network. currentUser is null
// unless a caller signs one in with setCurrentUser; signOut clears it.
package com.google.firebase.auth;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The library has no such setter; only its sign-in calls set users.
     */
    public synchronized void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
