// Stand-in for the Facebook SDK's FacebookSdk: not the real SDK (no network, no app id). It only keeps
// the logging behaviours the app turns on.
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

/**
 * Only records logging behaviours; nothing here is initialized or needs an app id.
 */
public final class FacebookSdk {
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }
}
