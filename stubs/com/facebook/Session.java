/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook), a sign-in service that cannot be
 * reached here. Who signs in comes from a setting, the system property "facebook.user"
 * ("id,name,email"): with it, opening a session succeeds as that user; without it, the login
 * fails (CLOSED_LOGIN_FAILED). An opened session is cached in the app's preferences, so that it
 * is found again after a restart, until closeAndClearTokenInformation. State changes reach the
 * callbacks on the main thread, as in the SDK.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    public static final String USER_SETTING = "facebook.user";
    private static final String CACHE = "facebook-session-standin";

    private static Session activeSession;
    private static final List<UiLifecycleHelper> helpers = new CopyOnWriteArrayList<UiLifecycleHelper>();

    private final Context context;
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private String user;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
        if (session != null) {
            for (UiLifecycleHelper helper : helpers) {
                helper.attach(session);
            }
        }
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
                                            StatusCallback callback) {
        Session session = new Session(activity);
        if (callback != null) {
            session.addCallback(callback);
        }
        setActiveSession(session);
        String setting = System.getProperty(USER_SETTING);
        if (allowLoginUI && setting != null && setting.trim().length() > 0) {
            session.open(setting.trim(), UUID.randomUUID().toString());
        } else {
            session.changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("login failed"));
        }
        return session;
    }

    /** The cached session, opened and made active, or null when none is cached. */
    public static Session openActiveSessionFromCache(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            return null;
        }
        if (activeSession != null && activeSession.isOpened()) {
            return activeSession;
        }
        Session session = new Session(context);
        setActiveSession(session);
        session.open(sp.getString("user", ""), token);
        return session;
    }

    private void open(String user, String token) {
        this.user = user;
        this.accessToken = token;
        context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("user", user).commit();
        changeState(SessionState.OPENED, null);
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** "id,name,email" of the signed-in user, or null. */
    String getUser() {
        return user;
    }

    public void closeAndClearTokenInformation() {
        context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().clear().commit();
        accessToken = null;
        user = null;
        changeState(SessionState.CLOSED, null);
    }

    private void changeState(final SessionState newState, final Exception exception) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    static void register(UiLifecycleHelper helper) {
        if (!helpers.contains(helper)) {
            helpers.add(helper);
        }
    }

    static void unregister(UiLifecycleHelper helper) {
        helpers.remove(helper);
    }
}
