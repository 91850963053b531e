/* Stand-in for the Facebook Android SDK 3.x (com.facebook.model), a sign-in service. */
package com.facebook.model;

import java.util.ArrayList;

public class GraphObjectList<T extends GraphObject> extends ArrayList<T> {
    public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> type) {
        GraphObjectList<U> list = new GraphObjectList<U>();
        for (T item : this) {
            list.add(GraphObject.as(item.getInnerJSONObject(), type));
        }
        return list;
    }
}
