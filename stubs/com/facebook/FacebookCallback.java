// Stand-in for the Facebook SDK's FacebookCallback: not the real SDK. The outcome of a login started
// by the stand-in LoginButton.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
