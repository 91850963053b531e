/* Stand-in for the Facebook Android SDK 3.x (com.facebook), a sign-in service: a Graph API answer. */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final JSONObject body;
    private final FacebookException error;

    Response(JSONObject body, FacebookException error) {
        this.body = body;
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return body == null ? null : new GraphObject(body);
    }

    public <T extends GraphObject> T getGraphObjectAs(Class<T> type) {
        return body == null ? null : GraphObject.as(body, type);
    }
}
