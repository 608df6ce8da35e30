// Stand-in for the Facebook SDK's FacebookException: not the real SDK. An error handed to
// FacebookCallback.onError or carried by a GraphResponse.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
