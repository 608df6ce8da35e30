// Stand-in for Google Sign-In's GoogleSignInClient: not the real library, no network. Its sign-in
// Intent (action ACTION_SIGN_IN) is answered by whoever the caller arranges (a test hands back a
// result Intent with GoogleSignInAccount's extras); nothing in the app's manifest resolves it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.EXTRA_SERVER_CLIENT_ID";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_REQUEST_EMAIL";

    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId())
                .putExtra(EXTRA_REQUEST_EMAIL, options.isEmailRequested());
    }

    /** Nothing is kept signed in by this stand-in, so signing out always succeeds at once. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
