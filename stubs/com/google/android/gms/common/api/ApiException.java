// Stand-in for Google Play services' ApiException: not the real library. A failed Google call with
// its status code (see GoogleSignIn.STATUS_SIGN_IN_FAILED).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    /**
     * The library's constructor takes a Status instead.
     */
    public ApiException(int statusCode) {
        super("Status code " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
