/*
 * Stand-in for Google Play Services analytics (com.google.android.gms.analytics), an analytics
 * service that no package registry serves as a plain jar and that cannot be reached here.
 */
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
