// Stand-in for the Facebook SDK's CallbackManager: not the real SDK. It routes an activity result
// with the login request code (LoginButton.LOGIN_REQUEST_CODE) to the LoginButton that registered
// with it; onActivityResult answers true when it handled the result, false otherwise.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

/**
 * A concrete class in this stub, whereas the SDK's CallbackManager is an interface whose Factory
 * returns an implementation.
 */
public class CallbackManager {
    /** What a registered request code does with its activity result. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final SparseArray<ResultHandler> handlers = new SparseArray<>();

    protected CallbackManager() {
    }

    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
