/*
 * Stand-in for the CleverTap Android SDK (com.clevertap.android.sdk), an analytics and engagement
 * service that no package registry serves in the version the app uses and that cannot be reached
 * here. It keeps the profile fields and the events it is given.
 */
package com.clevertap.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {
    private static CleverTapAPI instance;

    public final ProfileHandler profile = new ProfileHandler();
    public final EventHandler event = new EventHandler();

    public static synchronized CleverTapAPI getInstance(Context context) {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public static class ProfileHandler {
        private final Map<String, Object> fields = new HashMap<String, Object>();

        public synchronized void push(Map<String, Object> update) {
            fields.putAll(update);
        }

        public synchronized Object getProperty(String key) {
            return fields.get(key);
        }
    }

    public static class EventHandler {
        private final List<String> events = new ArrayList<String>();

        public synchronized void push(String name) {
            events.add(name);
        }
    }
}
