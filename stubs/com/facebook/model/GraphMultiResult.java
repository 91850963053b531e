/* Stand-in for the Facebook Android SDK 3.x (com.facebook.model), a sign-in service: a paged result. */
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphMultiResult extends GraphObject {
    public GraphMultiResult(JSONObject json) {
        super(json);
    }

    public GraphObjectList<GraphObject> getData() {
        GraphObjectList<GraphObject> list = new GraphObjectList<GraphObject>();
        JSONArray data = getInnerJSONObject().optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            list.add(new GraphObject(data.optJSONObject(i)));
        }
        return list;
    }
}
