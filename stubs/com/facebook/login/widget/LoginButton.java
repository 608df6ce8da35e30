// Stand-in for the Facebook SDK's LoginButton: not the real SDK, no network. A plain Button (text
// "Facebook" unless the layout sets one). Clicking it ends the login at once: with a current
// AccessToken (set by a caller, see AccessToken.setCurrentAccessToken) the registered callback gets
// onSuccess(LoginResult(token)); without one, onCancel. An activity result with
// LOGIN_REQUEST_CODE passed to the registered CallbackManager ends it the same way (a cancelled
// result -> onCancel).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    public static final int LOGIN_REQUEST_CODE = 0xFACE;

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Facebook");
        }
    }

    /** The stand-in's login grants whatever the token holds, so the asked permissions are not kept. */
    public void setPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, android.content.Intent data) {
                // The result Intent is never read: any result that is not cancelled succeeds with
                // whatever token is current, whereas the SDK parses the login result from the
                // Intent.
                if (resultCode == Activity.RESULT_CANCELED) {
                    finishLogin(null);
                } else {
                    finishLogin(AccessToken.getCurrentAccessToken());
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        finishLogin(AccessToken.getCurrentAccessToken());
        return true;
    }

    private void finishLogin(AccessToken token) {
        if (callback == null) {
            return;
        }
        if (token == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
