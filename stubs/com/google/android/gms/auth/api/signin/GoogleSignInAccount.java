// Stand-in for Google Sign-In's GoogleSignInAccount: not the real library. The signed-in Google
// account. A sign-in result Intent carries it in the extras named by the EXTRA_* constants, which the
// caller (a test, or whatever answers GoogleSignInClient's sign-in Intent) puts there.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInAccount {
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.EXTRA_ID";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.EXTRA_DISPLAY_NAME";

    private final String id;
    private final String email;
    private final String displayName;

    /**
     * The library offers no public constructor; in this stub any caller builds an account
     * directly.
     */
    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Puts this account into a sign-in result Intent (the form GoogleSignIn reads back). */
    public Intent putInto(Intent data) {
        return data.putExtra(EXTRA_ID, id).putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_DISPLAY_NAME, displayName);
    }
}
