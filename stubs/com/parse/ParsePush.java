/*
 * Stand-in for the Parse Android SDK (com.parse). The SDK is served (com.parse:parse-android),
 * but it cannot run here: every call the app makes (installations, channel subscriptions,
 * analytics, and push itself) goes through Parse.initialize and the hosted Parse server, which no
 * longer exists and cannot be reached from these machines. This one records subscriptions in the current installation's "channels".
 */
package com.parse;

public class ParsePush {
    public static void subscribeInBackground(String channel) {
        ParseInstallation.getCurrentInstallation().addToChannels(channel, true);
    }

    public static void unsubscribeInBackground(String channel) {
        ParseInstallation.getCurrentInstallation().addToChannels(channel, false);
    }
}
