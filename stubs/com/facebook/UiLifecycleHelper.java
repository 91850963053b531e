/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook), a sign-in service: ties a status
 * callback to whichever session is active while its activity is resumed, and restores a cached
 * session when the activity is created.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.openActiveSessionFromCache(activity);
        }
        Session.register(this);
        attach(Session.getActiveSession());
    }

    void attach(Session session) {
        if (session != null && callback != null) {
            session.addCallback(callback);
        }
    }

    public void onResume() {
        Session.register(this);
        attach(Session.getActiveSession());
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        Session.unregister(this);
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.removeCallback(callback);
        }
    }
}
