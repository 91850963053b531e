/*
 * Stand-in for the SmartFox client library: a map of named values sent with an extension message
 * or received with an event. toString() gives the values as JSON text.
 */
package it.gotoandplay.smartfoxclient.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public SFSObject() {
    }

    /** The values of a JSON object; nested objects stay JSON objects. */
    public static SFSObject fromJson(JSONObject json) {
        SFSObject obj = new SFSObject();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            obj.put(key, json.opt(key));
        }
        return obj;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putNumber(String key, double value) {
        if (value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE) {
            values.put(key, (long) value);
        } else {
            values.put(key, value);
        }
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBool(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object value = e.getValue();
                json.put(e.getKey(), value instanceof SFSObject ? ((SFSObject) value).toJson() : value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
