/*
 * Builds a full-screen leaderboard dialog with two views, friends and global, each filled by its
 * own asynchronous fetch and tracked by its own state flag. The constructor binds the views,
 * starts the global stats POST and then fetches WeChat or Facebook friend ids, depending on the
 * login type. The friend callback adds the current user, joins the ids into a comma list and posts
 * them to get balance and hands-won stats. Every callback and click updates a field and calls
 * setLeaderboardUI, which picks the spinner, error text or list from the current mode, sub-button
 * and state. It then hands the chosen list to LeaderBoardAdapter, which sorts it by score, highest
 * first.
 */
package belrato.com.tp.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belrato.com.tp.R;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.utils.RequestQueueProvider;
import belrato.com.tp.utils.Utils;
import belrato.com.tp.utils.WechatSession;

/**
 * Owns the dialog, the result lists and the selection state. Network callbacks and click listeners
 * only change these fields, and setLeaderboardUI redraws the whole screen from them each time.
 */
public class LeaderboardDialog {
    ViewGroup loadingLayout;
    ProgressBar loadingBar;
    TextView loadingText;
    TextView subButton1;
    TextView subButton2;
    ListView friendsListView;
    LeaderBoardAdapter friendsListAdapter;
    /**
     * Starts as FRIENDS, so the first render shows the friends loading state. The checkbox
     * listener switches between the two modes.
     */
    LeaderboardMode mode = LeaderboardMode.FRIENDS;
    private Dialog mDialog;
    private Context mContext;
    /**
     * Takes uId, fIds, type and skey as POST form fields and answers with per-friend balance and
     * win counts.
     */
    private final String getLeaderboardUrl = "https://play.game-server.example/BelraTo/lb.php";
    /**
     * Takes uId, type and skey only. No friend list is sent, because it returns a global ranking.
     */
    private final String getGlobalLeaderboardUrl="https://play.game-server.example/BelraTo/TPGLBHandsWon.php";
    /**
     * Filled from the "score" object of the friends response and shown under sub-button 1 in
     * friends mode.
     */
    private ArrayList<LeaderboardObject> balanceUsersList = new ArrayList<LeaderboardObject>();
    /**
     * Filled from the "wins" object of the friends response and shown under sub-button 2 in
     * friends mode.
     */
    private ArrayList<LeaderboardObject> handsWonUsersList = new ArrayList<LeaderboardObject>();
    private ArrayList<LeaderboardObject> globalHandsWonUsersListLastWeek=new ArrayList<LeaderboardObject>();
    /**
     * Filled from the rows of the global response. Each entry carries the rank the server sent.
     */
    private ArrayList<LeaderboardObject> globalHandsWonUsersListThisWeek = new ArrayList<LeaderboardObject>();
    LeaderBoardSubButton subButton = LeaderBoardSubButton.BUTTON_1;
    /**
     * Chooses what setLeaderboardUI shows in friends mode: spinner for NOT_INITIALIZED or
     * FETCHING, the list for SUCCESS, the error text for FAILED.
     */
    LeaderBoardResponseState mFriendLeaderboardAPIState = LeaderBoardResponseState.NOT_INITIALIZED;
    /**
     * Same role as the friends flag, but read only when the mode is GLOBAL.
     */
    LeaderBoardResponseState mGlobalLeaderboardAPIState = LeaderBoardResponseState.NOT_INITIALIZED;

    /**
     * The order of steps matters: the views and the adapter must be bound before the first
     * setLeaderboardUI call, because that method touches them all without null checks.
     */
    public LeaderboardDialog(final Context context) {
        mContext = context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_leaderboard);
        // Fills the screen over a transparent window background, so the dialog layout draws its
        // own frame.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        loadingBar = (ProgressBar) dialog.findViewById(R.id.pb_loading);
        loadingLayout = (ViewGroup) dialog.findViewById(R.id.loading_layout);
        loadingText = (TextView) dialog.findViewById(R.id.txt_error);
        subButton1 = (TextView) dialog.findViewById(R.id.btn_1);
        subButton2 = (TextView) dialog.findViewById(R.id.btn_2);
        friendsListView = (ListView) dialog.findViewById(R.id.leaderboard_list);
        friendsListAdapter = new LeaderBoardAdapter(mContext);
        friendsListView.setAdapter(friendsListAdapter);

        // Set to FETCHING before the first render so the spinner appears at once, not an empty
        // list.
        mFriendLeaderboardAPIState = LeaderBoardResponseState.FETCHING;
        setLeaderboardUI();
        FriendsFetchedListener friendsFetchedListener = new FriendsFetchedListener() {
            @Override
            public void friendsFetched(ArrayList<String> friendIds, HashMap<String, LeaderboardObject> friendsDetails) {
                Log.w("friends Map", friendsDetails.toString());
                UserDetailObject me = UserDetailObject.getInstance(mContext);
                LeaderboardObject object = new LeaderboardObject();
                // WeChat users are keyed by their openid; every other login type is keyed by
                // getUserId. The key must match the keys the stats response uses, or the user's
                // own row is dropped.
                switch (me.getLoginType()) {
                    case WECHAT:
                        object.userId = me.getOpenIdWeChat();
                        object.name = context.getString(R.string.leaderboard_self_user_name);
                        object.imageUrl = me.getUserImageUrl();
                        friendIds.add(me.getOpenIdWeChat());
                        friendsDetails.put(me.getOpenIdWeChat(), object);
                        break;
                    case FACEBOOK:
                    default:
                        object.userId = me.getUserId();
                        object.name = context.getString(R.string.leaderboard_self_user_name);
                        object.imageUrl = me.getUserImageUrl();
                        friendIds.add(me.getUserId());
                        friendsDetails.put(me.getUserId(), object);

                }
                Log.w("friends", friendIds.toString());
                // Turns the list's toString into a plain comma list. For example, ids a, b and c
                // give "[a, b, c]", then "a, b, c" after removing the brackets, then "a,b,c". The
                // current user was just added, so the result is never empty.
                String friendsComma = friendIds.toString().replace("[", "").replace("]", "").replace(", ", ",");
                // The details map goes along so that ids in the response can be matched back to
                // names and images.
                getFriendsLeaderboardStats(friendsComma, friendsDetails,new LeaderBoardStatsFetchedListener() {

                    @Override
                    public void leaderboardStatsFetched() {
                        mFriendLeaderboardAPIState = LeaderBoardResponseState.SUCCESS;
                        setLeaderboardUI();
                    }

                    @Override
                    public void leaderboardStatsFetchFail() {
                        mFriendLeaderboardAPIState = LeaderBoardResponseState.FAILED;
                        setLeaderboardUI();
                    }
                });
            }
        };

        // The global fetch runs alongside the friend fetch. Either can finish first, and each
        // callback changes only its own state field before redrawing.
        mGlobalLeaderboardAPIState = LeaderBoardResponseState.FETCHING;

        getGlobalLeaderboardStats(new LeaderBoardStatsFetchedListener() {

            @Override
            public void leaderboardStatsFetched() {
                mGlobalLeaderboardAPIState = LeaderBoardResponseState.SUCCESS;
                setLeaderboardUI();
            }

            @Override
            public void leaderboardStatsFetchFail() {
                mGlobalLeaderboardAPIState = LeaderBoardResponseState.FAILED;
                setLeaderboardUI();
            }
        });


        UserDetailObject user = UserDetailObject.getInstance(mContext);
        // WECHAT uses the WeChat session; any other login type falls through to Facebook.
        switch (user.getLoginType()) {
            case WECHAT:
                getWeChatFriendsIds(friendsFetchedListener);
                break;
            default:
                getFacebookFriendsIds(friendsFetchedListener);
                break;
        }


        // Dismissing does not cancel requests that are still running. Their callbacks still fill
        // the lists and update the hidden views.
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The invite dialog is built for the current login type each time it is clicked.
        dialog.findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailObject user = UserDetailObject.getInstance(mContext);
                DialogUtils.getInviteDialog(mContext, user.getLoginType()).show();
            }
        });

        // Stores the choice and redraws. In global mode setLeaderboardUI forces BUTTON_1 again.
        subButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subButton = LeaderBoardSubButton.BUTTON_1;
                setLeaderboardUI();
            }
        });

        subButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subButton = LeaderBoardSubButton.BUTTON_2;
                setLeaderboardUI();
            }
        });

        ((CheckBox) dialog.findViewById(R.id.chk_leaderboard_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means friends and unchecked means global. Each change redraws with the
                // matching state flag.
                if (isChecked) {
                    mode = LeaderboardMode.FRIENDS;
                    setLeaderboardUI();

                } else {
                    mode = LeaderboardMode.GLOBAL;
                    setLeaderboardUI();
                }
            }
        });

        // Stored last; show() checks this field for null before using it.
        mDialog = dialog;


    }


    /**
     * The guard means that calling show() again while the dialog is visible does nothing.
     */
    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

    }

	/*
     * WeChat Interface Methods
	 */


    private void getWeChatFriendsIds(final FriendsFetchedListener listener) {
        // Asks the WeChat session for the friend profiles. The callback builds the same id list
        // and details map that the Facebook path builds.
        WechatSession.getActiveSession(mContext).getFriendsRequest(new WechatSession.WeChatFriendsFetchedListener() {
            @Override
            public void wechatFriendsFetched(JSONArray profilesArray) {
                ArrayList<String> friendIds = new ArrayList<String>();
                HashMap<String, LeaderboardObject> friendDetails = new HashMap<String, LeaderboardObject>();
                // Each profile has its own try block, so one bad entry is skipped and the loop
                // goes on. The openid is added before nickname and picture are read. If one of
                // those is missing, the id is still sent, but its stats are later dropped because
                // it has no map entry.
                for (int i = 0; i < profilesArray.length(); i++) {
                    try {
                        JSONObject profileObject = profilesArray.getJSONObject(i);
                        friendIds.add(profileObject.getString("openid"));
                        LeaderboardObject object = new LeaderboardObject();
                        object.userId = profileObject.getString("openid");
                        object.name = profileObject.getString("nickname");
                        // Removes backslashes from the picture URL; for example a\/b becomes a/b.
                        object.imageUrl = profileObject.getString("picture").replace("\\", "");
                        friendDetails.put(object.userId, object);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Called even when there are no profiles, so the stats request still goes out with
                // only the current user's id.
                listener.friendsFetched(friendIds, friendDetails);

            }
        });
    }


	/*
     * Facebook Interface methods
	 */

    private void getFacebookFriendsIds(final FriendsFetchedListener listener) {
        // Uses the cached Facebook session rather than starting a new login.
        Session session = Session.openActiveSessionFromCache(mContext);
        Request friendsRequest = createGetFriendsRequest(session);

        friendsRequest.setCallback(new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // With no graph object, the friends state goes straight to FAILED and the stats
                // request is never made.
                if (response.getGraphObject() == null) {
                    mFriendLeaderboardAPIState = LeaderBoardResponseState.FAILED;
                    setLeaderboardUI();
                    return;
                }
                List<GraphUser> friends = getResults(response);
                ArrayList<String> friendIds = new ArrayList<String>();
                HashMap<String, LeaderboardObject> friendDetails = new HashMap<String, LeaderboardObject>();
                // Keeps only friends whose "installed" property is true. A missing property counts
                // as false.
                for (GraphUser graphUser : friends) {
                    boolean installed = false;
                    if (graphUser.getProperty("installed") != null) {
                        installed = (Boolean) graphUser.getProperty("installed");
                    }
                    if (installed) {
                        friendIds.add((String) graphUser.getProperty("id"));
                        LeaderboardObject object = new LeaderboardObject();
                        object.userId = (String) graphUser.getProperty("id");
                        object.name = (String) graphUser.getProperty("name");
                        // The picture URL sits at picture.data.url. If that fails to parse,
                        // imageUrl stays null and the adapter skips loading an image for that row.
                        JSONObject property = (JSONObject) graphUser.getProperty("picture");
                        try {
                            object.imageUrl = property.getJSONObject("data").getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        friendDetails.put(object.userId, object);

                    }
                }
                listener.friendsFetched(friendIds, friendDetails);
            }
        });
        // The request runs in the background, and onCompleted receives its result.
        friendsRequest.executeAsync();

    }

    /**
     * Builds a Graph path request for the user's friends and asks only for id, name, picture and
     * installed. They are joined from a HashSet, so their order in the "fields" value is not
     * fixed.
     */
    private Request createGetFriendsRequest(Session session) {
        Request request = Request.newGraphPathRequest(session, "v2.3/me/friends", null);
        // Set the fields of interest for the response
        Set<String> fields = new HashSet<String>();
        String[] requiredFields = new String[]{"id", "name", "picture", "installed"};
        fields.addAll(Arrays.asList(requiredFields));
        // Get the existing parameters to the request
        Bundle parameters = request.getParameters();
        // Modify the parameters with the new fields
        parameters.putString("fields", TextUtils.join(",", fields));
        request.setParameters(parameters);
        return request;
    }

    /**
     * Reads the "data" array of the multi-result response and views each element as a GraphUser.
     */
    private List<GraphUser> getResults(Response response) {
        GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
        GraphObjectList<GraphObject> data = multiResult.getData();
        return data.castToListOf(GraphUser.class);
    }


    /**
     * Signs the request with an MD5 skey, posts it through Volley and fills the balance and
     * hands-won lists. It reports the result only through the listener.
     */
    private void getFriendsLeaderboardStats(String friendIds, HashMap<String, LeaderboardObject> friendsDetails,final LeaderBoardStatsFetchedListener listener) {
        UserDetailObject user = UserDetailObject.getInstance(mContext);
        String type;
        if (user.getLoginType() == UserDetailObject.LoginType.FACEBOOK) {
            type = "fb";
        } else {
            type = "wc";
        }
        // The concatenation order is salt, user id, the comma id list, type, then
        // Utils.getBonusDateString(). The server must build the same string to check the key, so
        // changing any part or its order changes the key.
        String skey = Utils.md5("SKEY_SALT_PLACEHOLDER" + user.getUserId() + friendIds + type + Utils.getBonusDateString());
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("uId", user.getUserId());
        params.put("fIds", friendIds);
        params.put("type", type);
        params.put("skey", skey);
        Log.w("TP leaderboard stats", "request:: Url: " + getLeaderboardUrl + "  params: " + params.toString());

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, getLeaderboardUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w("TP", "leaderboard stats request response: " + response);
                Log.w("TP", "leaderboard stats userdetails map: " + friendsDetails.toString());

                try {
                    // Expects an object with "score" and "wins" objects, each mapping an id to a
                    // count stored as a string.
                    JSONObject responseJson = new JSONObject(response);
                    JSONObject scoreJson = responseJson.getJSONObject("score");
                    Iterator<String> it = scoreJson.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        int score = Integer.parseInt(scoreJson.getString(key));
                        // Ids that are not in the details map are ignored, so the response cannot
                        // add rows for unknown users.
                        LeaderboardObject object = friendsDetails.get(key);
                        if (object != null) {
                            object.score = score;
                            object.mode = LeaderboardMode.FRIENDS;
                            // A copy is stored because the same details object is reused below for
                            // wins and its score is overwritten. Without the clone, every balance
                            // row would show the wins count.
                            balanceUsersList.add(object.clone());
                        }


                    }
                    JSONObject winJson = responseJson.getJSONObject("wins");
                    Iterator<String> itWin = winJson.keys();
                    while (itWin.hasNext()) {
                        String key = itWin.next();
                        int wins = Integer.parseInt(winJson.getString(key));
                        LeaderboardObject object = friendsDetails.get(key);
                        if (object != null) {
                            object.score = wins;
                            object.mode = LeaderboardMode.FRIENDS;
                            handsWonUsersList.add(object.clone());
                        }
                    }
                    // Reported as a success only after both objects are parsed. If "wins" is
                    // missing, the fetch fails even though the balance list has already been
                    // filled.
                    listener.leaderboardStatsFetched();

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.leaderboardStatsFetchFail();

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    listener.leaderboardStatsFetchFail();

                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("TP", "leaderboard stats request response: fail: " + error.getMessage());
                listener.leaderboardStatsFetchFail();

            }
        }) {
            // Supplies the map as the POST form body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Goes on the shared Volley queue from RequestQueueProvider, the same provider the adapter
        // uses for images.
        RequestQueueProvider.getInstance(mContext).addToRequestQueue(stringRequest);

    }

    /**
     * Same signing and POST flow as the friends request. Here the skey covers only the salt, user
     * id and type.
     */
    private void getGlobalLeaderboardStats(final LeaderBoardStatsFetchedListener listener){


        UserDetailObject user = UserDetailObject.getInstance(mContext);
        String type;
        if (user.getLoginType() == UserDetailObject.LoginType.FACEBOOK) {
            type = "fb";
        } else {
            type = "wc";
        }
        String skey = Utils.md5("SKEY_SALT_PLACEHOLDER" + user.getUserId() + type);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("uId", user.getUserId());

        params.put("type", type);
        params.put("skey", skey);
        Log.w("TP Global leaderboard stats", "request:: Url: " + getGlobalLeaderboardUrl + "  params: " + params.toString());


        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, getGlobalLeaderboardUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w("TP", "Global leaderboard stats request response: " + response);
                LeaderboardObject object;
                try {
                // Each element is an array of the form [rank, userId, score, name, imageUrl]. For
                // example, [[1,"u1",40,"Ann","p"]] gives rank 1 and score 40. One malformed row
                // fails the whole fetch.
                JSONArray responseJson = new JSONArray(response);
                for (int i=0;i<responseJson.length();i++) {
                    JSONArray singleObj = responseJson.getJSONArray(i);
                    object = new LeaderboardObject();
                    object.rank = singleObj.getInt(0);
                    object.userId = singleObj.getString(1);
                    object.score = singleObj.getInt(2);
                    object.name = singleObj.getString(3);
                    object.imageUrl = singleObj.getString(4);
                    object.mode = LeaderboardMode.GLOBAL;
                    // The server rank is kept, and the adapter shows it instead of the row
                    // position.
                    globalHandsWonUsersListThisWeek.add(object);

                    }
                    listener.leaderboardStatsFetched();

                }catch (JSONException e){
                    e.printStackTrace();
                    listener.leaderboardStatsFetchFail();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("TP", "leaderboard stats request response: fail: " + error.getMessage());
                listener.leaderboardStatsFetchFail();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        RequestQueueProvider.getInstance(mContext).addToRequestQueue(stringRequest);

    }

    /**
     * Redraws everything from mode, subButton and the two state fields. It is safe to call any
     * number of times, and every state change is followed by a call.
     */
    private void setLeaderboardUI() {
        subButton1.setSelected(false);
        subButton2.setSelected(false);

        // Clears both highlights, then marks only the chosen sub-button.
        if (subButton == LeaderBoardSubButton.BUTTON_1) {
            subButton1.setSelected(true);
        } else {
            subButton2.setSelected(true);

        }

        if (mode == LeaderboardMode.FRIENDS) {

            subButton1.setText(mContext.getString(R.string.leaderboard_balance));
            subButton2.setText(mContext.getString(R.string.leaderboard_handswon));
            subButton2.setVisibility(View.VISIBLE);
            switch (mFriendLeaderboardAPIState) {

                case NOT_INITIALIZED:
                case FETCHING:
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                    friendsListView.setVisibility(View.GONE);
                    break;
                case SUCCESS:
                    loadingLayout.setVisibility(View.GONE);
                    friendsListView.setVisibility(View.VISIBLE);
                    // setData sorts the given list in place and copies it into the adapter.
                    // Switching tabs only re-sorts lists that are already sorted.
                    if (subButton == LeaderBoardSubButton.BUTTON_1) {
                        friendsListAdapter.setData(balanceUsersList);

                    } else {
                        friendsListAdapter.setData(handsWonUsersList);
                    }

                    break;
                case FAILED:
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(mContext.getString(R.string.general_error_msg));
                    friendsListView.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }
        } else {

            // Global mode has a single tab, so the selection is reset to BUTTON_1 and the second
            // button is hidden. INVISIBLE, unlike GONE, keeps its space in the layout.
            subButton = LeaderBoardSubButton.BUTTON_1;
            subButton1.setSelected(true);
            subButton2.setSelected(false);
            subButton1.setText(mContext.getString(R.string.leaderboard_global_handswon));
            subButton2.setText(mContext.getString(R.string.leaderboard_balance));
            subButton2.setVisibility(View.INVISIBLE);
            switch (mGlobalLeaderboardAPIState) {

                case NOT_INITIALIZED:
                case FETCHING:
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                    friendsListView.setVisibility(View.GONE);
                    break;
                case SUCCESS:
                    loadingLayout.setVisibility(View.GONE);
                    friendsListView.setVisibility(View.VISIBLE);
                    if (subButton == LeaderBoardSubButton.BUTTON_1) {
                        friendsListAdapter.setData(globalHandsWonUsersListThisWeek);
                        
                    } else {
                        friendsListAdapter.setData(globalHandsWonUsersListLastWeek);
                    }

                    break;
                case FAILED:
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(mContext.getString(R.string.general_error_msg));
                    friendsListView.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }

        }


    }


    /*
    * Listener Interfaces
     */

    interface FriendsFetchedListener {
        /**
         * Receives the friend ids and a map from each id to its display details; the Facebook and
         * WeChat paths both produce this pair.
         */
        void friendsFetched(ArrayList<String> friendIds, HashMap<String, LeaderboardObject> friendDetails);
    }

    /**
     * Reports the outcome of a stats request. Exactly one of the two methods is called for each
     * response.
     */
    interface LeaderBoardStatsFetchedListener {
        void leaderboardStatsFetched();

        void leaderboardStatsFetchFail();
    }


	/*
     * POJO Classes
	 */

    enum LeaderboardMode {
        FRIENDS,
        GLOBAL,
    }

    enum LeaderboardObjectType {
        BALANCE,
        HANDS_WON,
    }

    /**
     * One leaderboard row. score holds either the balance or the wins, depending on which list the
     * row is in.
     */
    class LeaderboardObject implements Comparable<LeaderboardObject> {
        String imageUrl;
        String userId;
        String name;
        int rank;
        int score;
        LeaderboardObjectType type;
        LeaderboardMode mode;

        @Override
        protected LeaderboardObject clone() throws CloneNotSupportedException {
            LeaderboardObject object = new LeaderboardObject();
            object.imageUrl = imageUrl;
            object.userId = userId;
            object.name = name;
            object.rank = rank;
            object.score = score;
            object.type = type;
            object.mode = mode;
            return object;
        }

        @Override
        public int compareTo(LeaderboardObject another) {
            // Gives descending order. For scores 40 and 25, 25 minus 40 is -15, so the row with 40
            // sorts first.
            return  another.score - this.score;
        }

        @Override
        public String toString() {
            // Returns the image URL, so logging the details map prints image URLs.
            return imageUrl;
        }
    }

    enum LeaderBoardSubButton {
        BUTTON_1,
        BUTTON_2,
    }

    /**
     * The lifecycle of one fetch, as read by setLeaderboardUI: NOT_INITIALIZED and FETCHING both
     * show the spinner.
     */
    enum LeaderBoardResponseState {
        NOT_INITIALIZED,
        FETCHING,
        SUCCESS,
        FAILED,
    }

	/*
	 * ListAdapter class
	 */

    public class LeaderBoardAdapter extends BaseAdapter {
        /**
         * Holds its own copy of the rows, so later changes to the field lists do not reach the
         * list view until setData is called again.
         */
        private final Context context;
        ImageLoader mLoader;
        private ArrayList<LeaderboardObject> objects;

        public LeaderBoardAdapter(Context context) {
            this.context = context;
            mLoader = RequestQueueProvider.getInstance(context).getImageLoader();
            objects = new ArrayList<LeaderboardObject>();
        }

        /**
         * Clears first, then sorts the caller's list and copies it in, and finally tells the
         * ListView to redraw.
         */
        public void setData(ArrayList<LeaderboardObject> objects){
            this.objects.clear();
            Collections.sort(objects);
            this.objects.addAll(objects);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_leaderboard_row, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.rank = (TextView) rowView.findViewById(R.id.txt_rank);
                viewHolder.name = (TextView) rowView.findViewById(R.id.txt_name);
                viewHolder.score = (TextView) rowView.findViewById(R.id.txt_score);
                viewHolder.image = (CircularImageView) rowView.findViewById(R.id.img_user);
                rowView.setTag(viewHolder);

            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            // Friend rows show their position plus one, which is correct only because setData
            // sorted them by score; global rows show the rank from the server.
            if (objects.get(position).mode == LeaderboardMode.FRIENDS) {
                holder.rank.setText("" + (position + 1));
            } else {
                holder.rank.setText("" + objects.get(position).rank);
            }
            holder.name.setText(objects.get(position).name);
            holder.score.setText("" + objects.get(position).score);
            try {
                // If the URL is null, no image load starts and the row's fields are logged
                // instead.
                if(objects.get(position).imageUrl != null) {
                    // The default avatar is shown while the image loads and also if loading fails.
                    mLoader.get(objects.get(position).imageUrl, ImageLoader.getImageListener(holder.image, R.drawable.avatar_man, R.drawable.avatar_man));
                }else{
                    Log.e("Exception in Leaderboard", ""+objects.get(position).imageUrl);
                    if(objects.get(position).mode == LeaderboardMode.FRIENDS) {

                        Log.e("Rank", ""+(position + 1));
                    }else{
                        Log.e("Rank", ""+objects.get(position).rank);
                    }
                    Log.e("Name", "" + objects.get(position).name);
                    Log.e("Score", "" +objects.get(position).score);
                }
            }
            catch(Exception e){
                Log.e("Exception in Leaderboard",""+objects.get(position).imageUrl);
                if(objects.get(position).mode == LeaderboardMode.FRIENDS) {

                    Log.e("Rank", ""+(position + 1));
                }else{
                    Log.e("Rank", ""+objects.get(position).rank);
                }
                Log.e("Name", "" + objects.get(position).name);
                Log.e("Score", "" +objects.get(position).score);
            }

            return rowView;


        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Friend rows never get a rank, so their id is 0.
            return objects.get(position).rank;
        }

        /**
         * Caches the four child views of a row.
         */
        class ViewHolder {
            TextView rank;
            CircularImageView image;
            TextView name;
            TextView score;
        }

    }
}
