/*
 * Stand-in for the Parse Android SDK (com.parse). The SDK is served (com.parse:parse-android),
 * but it cannot run here: every call the app makes (installations, channel subscriptions,
 * analytics, and push itself) goes through Parse.initialize and the hosted Parse server, which no
 * longer exists and cannot be reached from these machines. This one counts the app opens it is told of.
 */
package com.parse;

import android.content.Intent;

public class ParseAnalytics {
    private static int appOpens;

    public static synchronized void trackAppOpened(Intent intent) {
        appOpens++;
    }
}
