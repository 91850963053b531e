/*
 * Holds, for the whole process, the VIP and variation room lists, fetched over HTTP through the
 * shared Volley queue. Every getInstance call also calls load. load returns at once while a
 * request is in flight or after a success, so each failure is retried on the next getInstance.
 * Until a response is parsed, the getters return empty lists.
 */
package belrato.com.tp;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import belrato.com.tp.utils.RequestQueueProvider;

/**
 * The VIP and variation rooms, loaded from the server when first asked for. Until they arrive,
 * or when loading fails, the lists are empty; the next getInstance tries again after a failure.
 */
public class ZoneListing {
    private static final String ZONE_LIST_URL = "https://play.example/BelraTo/TPZoneListing.php";

    private static ZoneListing instance;

    /**
     * volatile because the response callback replaces the lists and the getters read them without
     * a lock; each replacement is a whole unmodifiable list.
     */
    private volatile List<Room> vipRooms = Collections.emptyList();
    private volatile List<Room> variationRooms = Collections.emptyList();
    private boolean loading;
    private boolean loaded;

    public static class Room {
        public String zoneName;
        public String displayName;

        Room(String zoneName, String displayName) {
            this.zoneName = zoneName;
            this.displayName = displayName;
        }
    }

    public static synchronized ZoneListing getInstance(Context context) {
        if (instance == null) {
            instance = new ZoneListing();
        }
        instance.load(context);
        return instance;
    }

    private synchronized void load(Context context) {
        // A call during a load or after a success adds no second request.
        if (loading || loaded) {
            return;
        }
        loading = true;
        StringRequest request = new StringRequest(Request.Method.GET, ZONE_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    vipRooms = parse(json.optJSONArray("vip"));
                    variationRooms = parse(json.optJSONArray("variations"));
                    // Only this path sets loaded; if the variations parse throws, vipRooms already
                    // holds the new list while loaded stays false.
                    finished(true);
                } catch (JSONException e) {
                    Log.e("ZoneListing", "bad zone list: " + e);
                    finished(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ZoneListing", "zone list failed: " + error);
                finished(false);
            }
        });
        RequestQueueProvider.getInstance(context).addToRequestQueue(request);
    }

    private synchronized void finished(boolean ok) {
        loading = false;
        loaded = ok;
    }

    private static List<Room> parse(JSONArray rooms) throws JSONException {
        List<Room> list = new ArrayList<Room>();
        // A missing "vip" or "variations" array makes optJSONArray return null and gives an empty
        // list. An entry without "zone" or "name" throws, which fails the whole load.
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            list.add(new Room(room.getString("zone"), room.getString("name")));
        }
        return Collections.unmodifiableList(list);
    }

    public List<Room> getVipRooms() {
        return vipRooms;
    }

    public List<Room> getVariationRooms() {
        return variationRooms;
    }
}
