/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.widget), a sign-in service that cannot be
 * reached here. The requests dialog sends the request to every friend in the "facebook.friends"
 * setting at once, as a user who picks them all would, and reports the request id and the
 * recipients ("to[i]") to the listener on the main thread; with no open session, or no friends,
 * it reports an error.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Session session;
    private final OnCompleteListener listener;

    WebDialog(Session session, OnCompleteListener listener) {
        this.session = session;
        this.listener = listener;
    }

    public void show() {
        Bundle values = null;
        FacebookException error = null;
        if (session == null || !session.isOpened()) {
            error = new FacebookException("session is not open");
        } else {
            values = new Bundle();
            int n = 0;
            for (String friend : System.getProperty(Request.FRIENDS_SETTING, "").split(";")) {
                String id = friend.split(":", 2)[0].trim();
                if (id.length() > 0) {
                    values.putString("to[" + n++ + "]", id);
                }
            }
            if (n == 0) {
                values = null;
            } else {
                values.putString("request", UUID.randomUUID().toString());
            }
        }
        final Bundle result = values;
        final FacebookException failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(result, failure);
                }
            }
        });
    }

    public static class RequestsDialogBuilder {
        private final Session session;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.session = session;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(session, listener);
        }
    }
}
