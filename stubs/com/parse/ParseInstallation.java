/*
 * Stand-in for the Parse Android SDK (com.parse). The SDK is served (com.parse:parse-android),
 * but it cannot run here: every call the app makes (installations, channel subscriptions,
 * analytics, and push itself) goes through Parse.initialize and the hosted Parse server, which no
 * longer exists and cannot be reached from these machines. This one keeps the current installation on the device: its fields (the "channels" list
 * and what the app puts) live in memory for the process, and saveInBackground counts saves.
 */
package com.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseInstallation {
    private static ParseInstallation current;

    private final Map<String, Object> fields = new HashMap<String, Object>();
    private int saves;

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            current = new ParseInstallation();
        }
        return current;
    }

    public synchronized void put(String key, Object value) {
        fields.put(key, value);
    }

    public synchronized Object get(String key) {
        return fields.get(key);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> getList(String key) {
        Object value = fields.get(key);
        return value == null ? null : new ArrayList<T>((List<T>) value);
    }

    public synchronized void saveInBackground() {
        saves++;
    }

    @SuppressWarnings("unchecked")
    synchronized void addToChannels(String channel, boolean add) {
        List<String> channels = (List<String>) fields.get("channels");
        if (channels == null) {
            channels = new ArrayList<String>();
            fields.put("channels", channels);
        }
        channels.remove(channel);
        if (add) {
            channels.add(channel);
        }
    }
}
