// Stand-in for Google Sign-In's GoogleSignInClient: not the real library, no network. Its sign-in
// Intent (action ACTION_SIGN_IN) is answered by whoever the caller arranges (a test hands back a
// result Intent with GoogleSignInAccount's extras); nothing in the app's manifest resolves it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /**
     * Both arguments are ignored, whereas the library's client builds its sign-in intent from
     * them.
     */
    GoogleSignInClient(Context context, GoogleSignInOptions options) {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Nothing is kept signed in by this stand-in, so signing out always succeeds at once. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
