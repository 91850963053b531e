/*
 * Keeps one process-wide WeChat OAuth session (access token, refresh token, open id and expiry
 * time) and mirrors it in a private SharedPreferences file so it survives restarts.
 * getActiveSession builds the single instance and loads the stored values. fetchAccessTokens
 * trades an authorization code for tokens and saves them. newMeRequest and getFriendsRequest
 * compare the current time with the stored expiry and, once it has passed, refresh the token
 * before querying profile or friends data. Every network call goes through the Volley queue from
 * RequestQueueProvider, and results reach callers through listener interfaces.
 */
package belrato.com.tp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belrato.com.tp.R;

public class WechatSession {
    /**
     * Preference keys; save, restore and clear must all use these same names, or a stored session
     * will not be found again.
     */
    private static final String SP_wechat = "wechat_sp";
    private static final String SP_w_access_token = "access-token";
    private static final String SP_w_refresh_token = "refresh-token";
    private static final String SP_w_open_id = "open-id";
    private static final String SP_w_expiry = "token-expiry";


    /**
     * Lazily created single instance; it keeps the Context passed to the first call, and later
     * calls with other contexts reuse that first one.
     */
    private static WechatSession _instance = null;

    private String accessToken = null;
    private String refreshToken = null;
    private String openId = null;
    /**
     * Expiry in epoch milliseconds; 0 means nothing is stored, so any current time counts as past
     * it and a refresh is attempted.
     */
    private long expiry = 0;

    String fetchAccessTokenUrl = "https://api.wechat.com/sns/oauth2/access_token";
    String refreshAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
    String getWechatMeUrl = "https://api.weixin.qq.com/sns/userinfo";
    private final String getWeChatFriendsUrl = "https://api.weixin.qq.com/sns/authorize/friends";
    private final String getWeChatFriendsDetailsUrl = "https://api.weixin.qq.com/sns/authorize/profiles";
    String syncWechatDetailsUrl = "https://play.example/BelraTo/wcdata.php";

    private Context mContext;

    private WechatSession(Context context) {
        mContext = context;
    }

    /**
     * Builds the instance only on the first call and fills its fields from preferences; later
     * calls return it unchanged without re-reading storage.
     */
    public static WechatSession getActiveSession(Context context) {
        if(_instance == null) {
            _instance = new WechatSession(context);
            _instance.restore();
        }

        return _instance;
    }

    /**
     * Writes all four fields in one edit; commit writes synchronously on the calling thread. A
     * null token removes its key, and restore reads that back as null.
     */
    public void save() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_wechat, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.putString(SP_w_access_token, accessToken);
        prefsEditor.putString(SP_w_refresh_token, refreshToken);
        prefsEditor.putString(SP_w_open_id, openId);
        prefsEditor.putLong(SP_w_expiry, expiry);
        prefsEditor.commit();
    }

    /**
     * Wipes every key in the preferences file, then resets the in-memory fields so isOpened
     * returns false without needing a restore.
     */
    public void clear() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_wechat, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.clear();
        prefsEditor.commit();

        setAccessToken(null);
        setRefreshToken(null);
        setOpenId(null);
        setExpiry(0);
    }

    /**
     * Loads the stored values, falling back to null tokens and expiry 0 when nothing has been
     * saved.
     */
    public void restore() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_wechat, Context.MODE_PRIVATE);
        setAccessToken(sp.getString(SP_w_access_token, null));
        setRefreshToken(sp.getString(SP_w_refresh_token, null));
        setOpenId(sp.getString(SP_w_open_id, null));
        setExpiry(sp.getLong(SP_w_expiry, 0));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /**
     * Only checks that an access token is held and ignores expiry, so an expired session still
     * counts as opened.
     */
    public boolean isOpened() {
        if(accessToken!=null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exchanges an authorization code (token) for tokens and an open id. On a fully parsed
     * response it stores them, computes the expiry, persists with save and calls
     * accessTokenFetched. A network error or any missing field calls accessTokenFetchFail instead;
     * fields parsed before the missing one stay set in memory but unsaved.
     */
    public void fetchAccessTokens(String token, final AccessTokenFetchListener listener) {

        String appId = mContext.getResources().getString(R.string.wechat_app_id);
        String appSecret = mContext.getResources().getString(R.string.wechat_app_secret);
        String fetchAccessTokenGet = fetchAccessTokenUrl + "?" +"appId=" +appId + "&secret="+appSecret+"&grant_type=authorization_code&code="+token;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, fetchAccessTokenGet, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {

                try {
                    JSONObject response = new JSONObject(responseString);
                    setAccessToken(response.getString("access_token"));
                    setRefreshToken(response.getString("refresh_token"));
                    setOpenId(response.getString("openid"));

                    // Expiry is now plus expires_in seconds, minus a five-minute margin. For
                    // example, expires_in 7200 at time T gives T + 7,200,000 − 300,000 = T +
                    // 6,900,000 ms.
                    long expiryTime = (new Date()).getTime() + response.getLong("expires_in") * 1000 - (5*60*1000);
                    setExpiry(expiryTime);
                    save();
                    listener.accessTokenFetched();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.accessTokenFetchFail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.accessTokenFetchFail();
            }
        });

        RequestQueueProvider.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    /**
     * Callback for both the code exchange and the refresh; one of the two methods is called for
     * each completed request.
     */
    public interface AccessTokenFetchListener {
        public void accessTokenFetched();
        public void accessTokenFetchFail();
    }

    public interface MeRequestListener {
        public void onMeRequestComplete(String unionId, String nickname, String imgPath, String openId);
        public void onMeRequestFail();
    }

    /**
     * Has no failure method, so failures along the friends chain are only printed or dropped, with
     * no callback.
     */
    public interface WeChatFriendsFetchedListener {
        public void wechatFriendsFetched(JSONArray friendsObject);
    }


    /**
     * Uses the stored token while the current time is not past expiry. Otherwise it refreshes
     * first and fetches details only after the refresh succeeds, reporting onMeRequestFail if it
     * fails. With expiry 0 (no saved session), a refresh is always attempted.
     */
    public void newMeRequest(final MeRequestListener listener) {
        long now = (new Date()).getTime();
        if(now>getExpiry()) {
            refreshAccessToken(new AccessTokenFetchListener() {
                @Override
                public void accessTokenFetched() {
                    fetchWechatDetails(listener);
                }

                @Override
                public void accessTokenFetchFail() {
                    listener.onMeRequestFail();
                }
            });
        } else {
            fetchWechatDetails(listener);
        }
    }

    /**
     * Same expiry check as newMeRequest, but a failed refresh calls nothing on the listener.
     */
    public void getFriendsRequest(final WeChatFriendsFetchedListener listener) {
        long now = (new Date()).getTime();
        if(now>getExpiry()) {
            refreshAccessToken(new AccessTokenFetchListener() {
                @Override
                public void accessTokenFetched() {
                    fetchWechatFriends(listener);
                }

                @Override
                public void accessTokenFetchFail() {

                }
            });
        } else {
            fetchWechatFriends(listener);
        }
    }

    /**
     * Requests a new token pair using the stored refresh token. The response is handled like
     * fetchAccessTokens, including the five-minute margin and save. It is called only after the
     * expiry checks in newMeRequest and getFriendsRequest.
     */
    private void refreshAccessToken(final AccessTokenFetchListener listener) {
        String appId = mContext.getResources().getString(R.string.wechat_app_id);
        String refreshAccessTokenGet = refreshAccessTokenUrl + "?" +"appId=" +appId + "&refresh_token="+getRefreshToken()+"&grant_type=refresh_token";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, refreshAccessTokenGet, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {

                try {
                    JSONObject response = new JSONObject(responseString);
                    setAccessToken(response.getString("access_token"));
                    setRefreshToken(response.getString("refresh_token"));
                    setOpenId(response.getString("openid"));
                    long expiryTime = (new Date()).getTime() + response.getLong("expires_in") * 1000 - (5*60*1000);
                    setExpiry(expiryTime);
                    save();
                    listener.accessTokenFetched();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.accessTokenFetchFail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.accessTokenFetchFail();
            }
        });

        RequestQueueProvider.getInstance(mContext).addToRequestQueue(stringRequest);
    }


    /**
     * Fetches the user profile with the current token and open id. The raw response goes to
     * sendWechatDetailsToServer before parsing, so the sync does not depend on the listener's
     * fields being present. A missing unionid, nickname, headimgurl or openid becomes
     * onMeRequestFail.
     */
    private void fetchWechatDetails(final MeRequestListener listener) {
        Log.w("TP", "making wechat me request");

        String wechatMeUrl = getWechatMeUrl + "?" + "access_token=" + getAccessToken() + "&openid=" + getOpenId();
        Log.w("TP", "wechat me url: "+getWechatMeUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, wechatMeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                Log.w("TP", "wechat me request response: " + responseString);

                sendWechatDetailsToServer(responseString);

                try {
                    JSONObject response = new JSONObject(responseString);
                    listener.onMeRequestComplete(response.getString("unionid"), response.getString("nickname"), response.getString("headimgurl"), response.getString("openid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onMeRequestFail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onMeRequestFail();
            }
        });

        RequestQueueProvider.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the friends list, then sends that response on as the body of the profiles request in
     * fetchWechatFriendsDetails.
     */
    private void fetchWechatFriends(final WeChatFriendsFetchedListener listener) {
        Log.w("TP", "making wechat friends request");

        String wechatFriendsUrl = getWeChatFriendsUrl + "?" + "access_token=" + getAccessToken() + "&openid=" + getOpenId();
        Log.w("TP", "wechat friends url: "+getWeChatFriendsUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, wechatFriendsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                Log.w("TP", "wechat me request response: " + responseString);
                // Renames the friendlist key to openidlist so the same JSON can serve as the
                // profiles request body; replace acts on every occurrence in the raw text, not
                // only the key.
                String replacedResponse = responseString.replace("friendlist", "openidlist");
                try {
                    // A body that is not valid JSON throws here and is only printed; the listener
                    // is not called.
                    fetchWechatFriendsDetails(replacedResponse, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        RequestQueueProvider.getInstance(mContext).addToRequestQueue(stringRequest);
    }


    /**
     * Parses openIds before anything is queued, throwing JSONException if it is not valid JSON.
     * JsonObjectRequest with a non-null body is sent as POST, and the profilelist array from the
     * reply is handed to the listener.
     */
    private void fetchWechatFriendsDetails(String openIds, final WeChatFriendsFetchedListener listener) throws JSONException {
        Log.w("TP", "making wechat friends details request");

        String wechatFriendsDetailsUrl = getWeChatFriendsDetailsUrl + "?" + "access_token=" + getAccessToken();
        Log.w("TP", "wechat friends details url: "+getWeChatFriendsDetailsUrl);

        JSONObject jsonObj = new JSONObject(openIds);

        JsonObjectRequest req = new JsonObjectRequest(wechatFriendsDetailsUrl, jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.w(" wechat friends details Response: ", response.toString());
                            listener.wechatFriendsFetched(response.getJSONArray("profilelist"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error: ", String.valueOf(error.getMessage()));
            }
        });

        RequestQueueProvider.getInstance(mContext).addToRequestQueue(req);
    }

    /**
     * Posts the raw profile JSON to the sync server as form fields uId, data and skey. skey is
     * Utils.md5 over a fixed prefix, the union id, the full response and
     * Utils.getBonusDateString(). The reply is only logged and errors are ignored; a response
     * without unionid stops before any request is made.
     */
    private void sendWechatDetailsToServer(final String jsonResp){

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonResp);
            final String unionId = jsonObject.getString("unionid");
            String skey = Utils.md5("SKEY_SALT_PLACEHOLDER" + unionId + jsonResp + Utils.getBonusDateString());

            final HashMap<String, String> params = new HashMap<>();
            params.put("uId", unionId);
            params.put("data", jsonResp);
            params.put("skey", skey);

            Log.w("TPSync", "Post params "+params.toString());
            Log.w("TPSync", "wechat sync server url: "+syncWechatDetailsUrl);

            StringRequest stringRequest =  new StringRequest(Request.Method.POST, syncWechatDetailsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {
                    Log.w("TP", "wechat sync server request response: " + responseString);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                // Volley builds the URL-encoded POST body from getParams, so the map filled above
                // is what the server receives.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    return params;
                }
            };
            RequestQueueProvider.getInstance(mContext).addToRequestQueue(stringRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
