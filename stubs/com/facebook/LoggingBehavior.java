// Stand-in for the Facebook SDK's LoggingBehavior: not the real SDK. The app only turns on REQUESTS,
// which makes the stand-in GraphRequest log each request it answers.
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
