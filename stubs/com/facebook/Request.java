/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook), a sign-in service that cannot be
 * reached here. It answers the two Graph paths the app asks for from the signed-in user of the
 * session (the "facebook.user" setting) and the friends in the "facebook.friends" setting
 * ("id:name;id:name", each a user of the app). Answers reach the callback on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    public static final String FRIENDS_SETTING = "facebook.friends";

    private final Session session;
    private final String graphPath;
    private Callback callback;
    private Bundle parameters = new Bundle();

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
            }
        });
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, callback);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, whose executeAsync sends the request to the Graph API over HTTP in a
     * background task and returns a RequestAsyncTask, this stub makes no network call. It builds
     * the answer at once on the calling thread and returns nothing; only the callback is deferred
     * to the main looper.
     */
    public void executeAsync() {
        final Response response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened() || session.getUser() == null) {
            return new Response(null, new FacebookException("session is not open"));
        }
        try {
            String[] me = session.getUser().split(",", -1);
            if (graphPath.endsWith("me")) {
                JSONObject user = person(me[0], me.length > 1 ? me[1] : me[0]);
                if (me.length > 2 && me[2].length() > 0) {
                    user.put("email", me[2]);
                }
                return new Response(user, null);
            }
            if (graphPath.endsWith("me/friends")) {
                JSONArray data = new JSONArray();
                String friends = System.getProperty(FRIENDS_SETTING, "");
                for (String friend : friends.split(";")) {
                    String[] parts = friend.split(":", 2);
                    if (parts[0].trim().length() > 0) {
                        data.put(person(parts[0].trim(), parts.length > 1 ? parts[1] : parts[0]).put("installed", true));
                    }
                }
                return new Response(new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookException(e.getMessage()));
        }
        return new Response(null, new FacebookException("unknown graph path " + graphPath));
    }

    private static JSONObject person(String id, String name) throws JSONException {
        JSONObject picture = new JSONObject().put("data",
                new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture"));
        return new JSONObject().put("id", id).put("name", name).put("picture", picture);
    }
}
