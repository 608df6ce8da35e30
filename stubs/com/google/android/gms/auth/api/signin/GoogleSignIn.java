// Stand-in for Google Sign-In's GoogleSignIn: not the real library, no network. The account of a
// sign-in is read from the result Intent's extras (GoogleSignInAccount.EXTRA_*); a missing Intent or
// e-mail gives a failed Task with ApiException(STATUS_SIGN_IN_FAILED).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /**
     * Defined here, whereas the library keeps this code in GoogleSignInStatusCodes.
     */
    public static final int STATUS_SIGN_IN_FAILED = 12500;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL) == null) {
            return Task.forException(new ApiException(STATUS_SIGN_IN_FAILED));
        }
        return Task.forResult(new GoogleSignInAccount(
                data.getStringExtra(GoogleSignInAccount.EXTRA_ID),
                data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME)));
    }
}
