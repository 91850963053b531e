/*
 * Keeps a guest player's id, name and avatar number in one process-wide instance backed by a
 * private preferences file. The first getActiveSession call creates that instance and loads any
 * stored values into it. loginGuestUser posts a signed signup request; on a zero error code it
 * fills the fields and writes them back through save. A non-null guest id is what marks the
 * session as opened, and clear wipes both the file and the fields.
 */
package belrato.com.tp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestSession {

    /**
     * Name of the preferences file. The three keys below live in it.
     */
    private static final String SP_guest = "guest_sp";

    private static final String SP_guest_id = "guest-id";
    private static final String SP_name = "guest_name";
    private static final String SP_avatar = "guest_avatar";


    /**
     * These defaults match those restore uses when a key is absent, so a fresh install reads as
     * not opened with avatar -1.
     */
    private String guestId = null;
    private String name = null;
    private int avatarId = -1;

    private static GuestSession _instance;

    /**
     * Only the context given on first creation is kept. Later getActiveSession calls ignore their
     * argument.
     */
    private Context mContext;

    public static GuestSession getActiveSession(Context context) {
        if (_instance == null) {
            _instance = new GuestSession(context);
            // Stored values are loaded once, when the instance is created. Changes made to the
            // file afterwards are not picked up unless restore is called again.
            _instance.restore();
        }
        return _instance;
    }

    private GuestSession(Context context) {
        this.mContext = context;
    }


    public void save() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_guest, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.putString(SP_guest_id, guestId);
        prefsEditor.putString(SP_name, name);
        prefsEditor.putInt(SP_avatar, avatarId);
        // commit writes synchronously, so the values are on disk when save returns.
        prefsEditor.commit();
    }

    /**
     * Clearing both the file and the fields keeps isOpened false even before the next restore.
     */
    public void clear() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_guest, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.clear();
        prefsEditor.commit();
        setGuestId(null);
        setName(null);
        setAvatarId(-1);
    }

    public void restore() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_guest, Context.MODE_PRIVATE);
        setGuestId(sp.getString(SP_guest_id, null));
        setName(sp.getString(SP_name, null));
        setAvatarId(sp.getInt(SP_avatar, -1));
    }

    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAvatar() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public String getAvatarURL() {
        // The avatar number goes straight into the file name. Before any login, or after clear, it
        // is -1.
        String avatarURL = "http://play.cardgame.example/BelraTo/android/assets/avatars/" + avatarId + ".png";
        return avatarURL;
    }

    public boolean isOpened() {
        return guestId != null;
    }

    /**
     * The listener is called synchronously with the values held in memory. No network request is
     * made.
     */
    public void newMeRequest(MeRequestListener listener) {
        fetchGuestDetails(listener);
    }

    private void fetchGuestDetails(MeRequestListener listener) {
        listener.onMeRequestComplete(guestId, name, getAvatarURL());
    }


    /**
     * Fields are changed only after the server reports success. On any error, the earlier guest
     * state stays as it was.
     */
    public void loginGuestUser(final String name, final int avatar, final GuestLoginListener listener) {
        String url = "https://play.cardgame.example/BelraTo/TPGuestSignup.php";
        // Request a string response from the provided URL.
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String respStr) {
                        Log.e("Guest Login Response", respStr);
                        try {
                            JSONObject jsonResp = new JSONObject(respStr);

                            // A missing "errno" reads as -1, so a reply without it is reported as
                            // an error rather than a success.
                            int errorNo = jsonResp.optInt("errno", -1);
                            // When "errno" is 0 but "GuestID" is absent, the guest id becomes the
                            // empty string. That still counts as opened, because it is not null.
                            String uid = jsonResp.optString("GuestID", "");

                            if (errorNo == 0) {
                                setGuestId(uid);
                                setName(name);
                                setAvatarId(avatar);
                                save();
                                listener.onSuccess(uid);
                            } else {
                                listener.onError(errorNo);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON is reported with the same code, -1,
                            // as a missing errno or a network failure.
                            listener.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures give the listener no detail beyond -1.
                listener.onError(-1);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                String deviceId = new DeviceUuidFactory(mContext).getDeviceUuid().toString();
                String src = Utils.getPlayerSrcGuest(mContext);

                Date curDate = Calendar.getInstance().getTime();
                // The format has no time zone set, so the device's default zone decides which day
                // goes into the key.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String dateStr = sdf.format(curDate);

                // The key is an MD5 hex of a fixed prefix followed by the device id, the source
                // and the date. A server that rebuilds it needs all of these in this same order.
                String skey = "SKEY_SALT_PLACEHOLDER" + deviceId + src + dateStr;
                skey = Utils.md5(skey);

                params.put("dId", deviceId);
                params.put("src", src);
                params.put("skey", skey);

                params.put("name", name);
                // The avatar number is sent as its decimal text.
                params.put("avatar", "" + avatar);

                return params;
            }
        };

        // Add the request to the RequestQueue.
        RequestQueueProvider.getInstance(mContext).addToRequestQueue(req);
    }


    public interface GuestLoginListener {
        public void onSuccess(String userId);

        public void onError(int errorNo);
    }

    public interface MeRequestListener {
        public void onMeRequestComplete(String userId, String name, String avatarLink);

    }

}
