/*
 * Builds the lobby screen, which shows the player's name, avatar and cash and holds the mini-game
 * overlay, promo code entry and links. onCreateView and onResume pick one login path (guest,
 * WeChat or Facebook). Each path writes the identity into the shared UserDetailObject and then
 * calls getUserDetails. getUserDetails fetches the server profile and updates cash, table mat,
 * invite figures, help texts, ticker and the child PlayButtonsFragment. It then chains
 * checkForUpdate, sendUserData and checkDailyBonus. The last two are both gated by a bonus date
 * string kept in default SharedPreferences, and the Facebook session lifecycle is forwarded
 * through UiLifecycleHelper.
 */
package belrato.com.tp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.mobileapptracker.MobileAppTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belrato.com.tp.minigame.LuckyWheelActivity;
import belrato.com.tp.minigame.SlotActivity;
import belrato.com.tp.objects.HelpObject;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.AnalyticHelper;
import belrato.com.tp.utils.CleverTapEvents;
import belrato.com.tp.utils.DeviceUuidFactory;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.utils.GuestSession;
import belrato.com.tp.utils.ParseUtils;
import belrato.com.tp.utils.RequestQueueProvider;
import belrato.com.tp.utils.Utils;
import belrato.com.tp.utils.WechatSession;

/**
 * Serves three roles through its interfaces. It is the listener that the child buttons fragment
 * uses to swap fragments, it receives language changes from the settings dialog, and it is the
 * click handler for the four mini-game views wired in onCreateView.
 */
public class PlatformFragment extends Fragment implements PlayButtonsFragment.RequestFragmentListener, DialogUtils.LanguageChangeListener, android.view.View.OnClickListener {

    /**
     * Only activity results carrying this code are passed to uiHelper in onActivityResult; all
     * other codes stop at the superclass.
     */
    private static final int REAUTH_ACTIVITY_CODE = 100;
    private ImageView profilePictureView;
    private TextView userNameView;
    private TextView userCashView;
    /**
     * Query prefix for the score request; getUserDetails appends the user id, the player source
     * and optionally the referral flag.
     */
    String userDetailsUrl = "https://play.example/BelraTo/TPScoreNewAndroid.php?uid=";
    /**
     * Daily bonus endpoint; checkDailyBonus builds its whole query string, including the
     * signature, onto this value.
     */
    String dailyBonusUrl = "https://play.example/BelraTo/TPDailyBonus.php";
    /**
     * POST target of sendUserData; the form fields come from that method's params map.
     */
    String tpUserDataUrl = "https://play.example/BelraTo/TPUData.php";
    /**
     * POST target of the promo code button; the user id, code and signature go in the form body.
     */
    String promoCodeUrl = "https://play.example/BelraTo/TPCheckCode.php";
    /**
     * Prefix of every md5 "skey" signature sent here: the promo code, daily bonus and user data
     * requests each hash this value concatenated with the user id and their own request fields.
     */
    public static final String BONUS_SECRET_KEY = "YOUR_BONUS_SECRET_KEY";
    /**
     * Preference key for the last bonus date string; setBonusDate writes it and checkBonusDate
     * compares it with the current one.
     */
    private static final String SP_BONUS_DATE = "bonus_date";
    ImageLoader mLoader;
    /**
     * Last update dialog, kept so checkForUpdate does not open a second one while this one is
     * still showing.
     */
    Dialog mAppUpdateDialog = null;
    /**
     * Shared user singleton: every login path writes identity into it, and server responses change
     * its cash and invite values before saving.
     */
    UserDetailObject mUser;

    private UiLifecycleHelper uiHelper;

    private boolean hasPromotionShown = false;

    /**
     * Special room and variation-of-the-day objects from the last full profile response; each is
     * also persisted through Utils and pushed to playButtonsFragment.
     */
    JSONObject mSpRoom = null;
    JSONObject mVariationOfTheDay = null;

    /**
     * Registered with uiHelper in onCreate, so every Facebook session state change reaches
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Created in setupButtonsFragment. getUserDetails calls its setUp methods, which is possible
     * because the profile request is only queued during onCreateView and Volley delivers the
     * response later on the main thread.
     */
    PlayButtonsFragment playButtonsFragment;


    /**
     * Base folder for table mat images; getUserDetails appends a device qualifier folder, a slash
     * and the server's mat path.
     */
    String imageBaseTableMat = "http://play.example/BelraTo/android/assets/tableMats/";


    /**
     * Root view kept for onResume, onClick and the red-dot updates, which all run outside
     * onCreateView.
     */
    View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The locale is set before inflating so the layout's strings resolve in the chosen
        // language.
        Utils.setLanguage(getActivity());
        View view = inflater.inflate(R.layout.fragment_platform, container, false);
        parentView = view;
        // These four views share this fragment's onClick, which opens or closes the mini-game
        // overlay and launches the games.
        parentView.findViewById(R.id.minigame_button).setOnClickListener(this);
        parentView.findViewById(R.id.blurBackground).setOnClickListener(this);
        parentView.findViewById(R.id.lytMiniGameSlot).setOnClickListener(this);
        parentView.findViewById(R.id.lytMiniGameWheel).setOnClickListener(this);


        mLoader = RequestQueueProvider.getInstance(getActivity()).getImageLoader();
        mUser = UserDetailObject.getInstance(getActivity());
        profilePictureView = (ImageView) view.findViewById(R.id.user_image);

        userNameView = (TextView) view.findViewById(R.id.user_name);

        userCashView = (TextView) view.findViewById(R.id.user_cash);

        // Cached name and cash from the saved user appear at once; the login request below
        // overwrites them when fresh data arrives.
        userNameView.setText(Utils.shortenName(mUser.getUserName()));
        userCashView.setText("" + mUser.getUserCash());

        // Loads the avatar from the Facebook Graph picture endpoint for the stored id, with
        // avatar_man as both the placeholder and the error image. Guest and WeChat paths replace
        // it with their own image URL shortly after.
        String imageUrl = "https://graph.facebook.com/" + mUser.getUserId() + "/picture?type=square&width=500&height=500";
        mLoader.get(imageUrl, ImageLoader.getImageListener(profilePictureView, R.drawable.avatar_man, R.drawable.avatar_man));

        // The ticker is optional in the layout and stays hidden until getUserDetails receives a
        // marquee entry.
        if (view.findViewById(R.id.txt_ticker) != null) {
            view.findViewById(R.id.txt_ticker).setSelected(true);
            view.findViewById(R.id.txt_ticker).setVisibility(View.INVISIBLE);
        }
        if (view.findViewById(R.id.rateus) != null) {
            if (Utils.hasRatedUs(getActivity())) {
                view.findViewById(R.id.rateus).setVisibility(View.GONE);
            }
            // Opens the store page through a market URI and records the rating, so the button is
            // hidden the next time this view is built.
            view.findViewById(R.id.rateus).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=belrato.com.tp")));
                    Utils.saveRateUs(getActivity());

                    AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.RATE_US);

                }
            });
        }

        // Only one identity request is sent, chosen in priority order: guest, then WeChat, then
        // Facebook. For example, if both a guest and a WeChat session are open, the guest one is
        // used. A Facebook session that is not opened is reopened from cache first. When no
        // Facebook session exists either, nothing is requested here.
        Session session = Session.getActiveSession();
        Log.w("TP", "ON Create View");
        GuestSession gSession = GuestSession.getActiveSession(getActivity());
        WechatSession wSession = WechatSession.getActiveSession(getActivity());

        if (gSession.isOpened()) {
            makeMeRequestGuest(gSession);
        } else if (wSession.isOpened()) {
            makeMeRequestWechat(wSession);
        } else if (session != null) {
            if (!session.isOpened()) {
                session = Session.openActiveSessionFromCache(getActivity());
                makeMeRequest(session);
            } else {
                makeMeRequest(session);
            }
        }

        // The buttons fragment is set up after the login requests are queued; their responses
        // arrive only after onCreateView returns, by which point playButtonsFragment is assigned.
        setupButtonsFragment();
        setupBuyCashFragment(view);

        view.findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whenever the settings dialog closes, the host activity rechecks the login state,
                // since the dialog is a place where that state can change.
                Dialog settingDialog = DialogUtils.getSettingsDialog(getActivity(), PlatformFragment.this);
                settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((PlatformActivity) getActivity()).checkLoginStatus();
                    }
                });
                AnalyticHelper.getInstance().trackScreen(getActivity(), "SETTINGS");
                settingDialog.show();
            }
        });
        view.findViewById(R.id.leaderboard_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PlatformActivity) getActivity()).onLeaderboardClick();

                AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.LEADERBOARD);
            }
        });

        ImageView fbFollowButton = (ImageView) view.findViewById(R.id.btn_follow_fb);
        fbFollowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.followOnFacebook(getActivity());

                AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.FACEBOOK);
            }
        });

        ImageView twitterFollowButton = (ImageView) view.findViewById(R.id.btn_follow_twitter);
        twitterFollowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.followOnTwitter(getActivity());

                AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.TWITTER);
            }
        });


        ((TextView) view.findViewById(R.id.txt_invite_per_friend)).setText(getString(R.string.invite_per_friend, mUser.getInviteBonus()));
        ((TextView) view.findViewById(R.id.txt_daily_limit)).setText(getString(R.string.invite_daily_limit, mUser.getInviteTotal() * mUser.getInviteBonus()));

        // Initial focus goes to the invite button, and the promo code field's focus is cleared
        // just below, so the screen does not open with the text field focused.
        view.findViewById(R.id.btn_invite_friends).requestFocus();
        view.findViewById(R.id.btn_invite_friends).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PlatformActivity) getActivity()).onInviteClick();

                AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.INVITE_FRIENDS);
            }
        });

        View promoBtn = view.findViewById(R.id.btn_promo_code);
        view.findViewById(R.id.edit_promo_code).clearFocus();

        if (promoBtn != null) {
            view.findViewById(R.id.btn_promo_code).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The EditText is looked up on every tap, through the view captured from
                    // onCreateView.
                    final EditText promoCodeTxt = (EditText) view.findViewById(R.id.edit_promo_code);
                    String promoCode = promoCodeTxt.getText().toString();
                    // Empty input stops here with a toast and sends no request; the length check
                    // is what matters, since toString on the field's text gives a string.
                    if (promoCode == null || promoCode.length() == 0) {
                        Toast.makeText(getActivity(), getString(R.string.promo_code_blank), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The button is hidden while the request is pending so it cannot be tapped
                    // again. Every response path, parse failures and the error listener included,
                    // swaps the progress indicator and the button back.
                    view.findViewById(R.id.progress_referral).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btn_promo_code).setVisibility(View.GONE);

                    // Signature is md5 of the secret, the user id and the code in that order; for
                    // user "42" and code "WIN" the hashed string is the secret followed by
                    // "42WIN". It is sent as skey alongside the same id and code.
                    String sKey = Utils.md5(BONUS_SECRET_KEY + mUser.getUserId() + promoCode);
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("skey", sKey);
                    params.put("uId", mUser.getUserId());
                    params.put("c", promoCode);
                    // Captured before queuing so the toasts below have a context even if
                    // getActivity() returns null by the time the response arrives.
                    final FragmentActivity activity = getActivity();

                    StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, promoCodeUrl,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String responseString) {
                                    try {
                                        JSONObject jsonResp = new JSONObject(responseString);
                                        // errno 0 means credit. "amt", or 0 via optInt when
                                        // absent, is added to the local cash and saved; the
                                        // server's total is not read. For example, cash 1000 and
                                        // amt 250 give 1250.
                                        if (jsonResp.getInt("errno") == 0) {
                                            int creditAmt = jsonResp.optInt("amt");
                                            mUser.setUserCash(mUser.getUserCash() + creditAmt);
                                            mUser.save(BelraTo.getAppContext());
                                            Toast.makeText(activity, activity.getString(R.string.promo_code_success, creditAmt),
                                                    Toast.LENGTH_SHORT).show();

                                            // The label is updated only while the fragment is
                                            // still attached to an activity.
                                            if (getActivity() != null) {

                                                userCashView.setText("" + mUser.getUserCash());
                                            }
                                        } else {
                                            // A non-zero errno shows the server's msg, falling
                                            // back to the generic retry text when msg is empty or
                                            // missing.
                                            String errMsg = jsonResp.optString("msg");
                                            if (errMsg == null || errMsg.length() == 0) {
                                                errMsg = activity.getString(R.string.general_error_retry_msg);
                                            }
                                            Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(activity, activity.getString(R.string.general_error_retry_msg), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    // Restores the button on success, server error and JSON
                                    // failure alike.
                                    view.findViewById(R.id.progress_referral).setVisibility(View.GONE);
                                    view.findViewById(R.id.btn_promo_code).setVisibility(View.VISIBLE);

                                }

                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(activity, activity.getString(R.string.general_error_retry_msg), Toast.LENGTH_SHORT).show();
                            view.findViewById(R.id.progress_referral).setVisibility(View.GONE);
                            view.findViewById(R.id.btn_promo_code).setVisibility(View.VISIBLE);
                        }
                    }) {
                        // Volley sends this map as the form-encoded POST body.
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            return params;
                        }
                    };
                    RequestQueueProvider.getInstance(getActivity()).addToRequestQueue(stringRequest);
                }
            });
        }

        AnalyticHelper.getInstance().trackScreen(getActivity(), "PLATFORM");

        return view;
    }

    /**
     * Removes whatever child already occupies the container before adding a fresh buttons fragment
     * tagged "play_buttons". This leaves one buttons fragment even when the view is rebuilt and
     * the child manager still holds an old one.
     */
    private void setupButtonsFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment oldFrag = fm.findFragmentById(R.id.platform_fragments_container);
        if (oldFrag != null) {
            transaction.remove(oldFrag);
        }
        // This fragment is passed in as the child's RequestFragmentListener, which lets the child
        // call replaceFragment.
        playButtonsFragment = new PlayButtonsFragment(this);
        transaction.add(R.id.platform_fragments_container, playButtonsFragment, "play_buttons");
        transaction.commit();
    }

    /**
     * Adds no fragment; it only wires the add-cash button, which hands the purchase to the host
     * activity and logs an analytics event.
     */
    private void setupBuyCashFragment(View v) {
        v.findViewById(R.id.add_cash_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PlatformActivity) getActivity()).buyCash();

                AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.BUY_TP_CASH);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uiHelper is built in onCreate, before any view exists, so the lifecycle forwarders below
        // always have an instance.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    /**
     * Any opened session, including one that opens after onCreateView, reruns makeMeRequest, so
     * the profile and server details refresh when Facebook login completes.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (session != null && session.isOpened()) {
            makeMeRequest(session);
        } else if (state.isClosed()) {
            UserDetailObject.getInstance(getActivity());
        }
    }

    /**
     * Fetches the Facebook "me" profile asynchronously. On success it updates the avatar and name,
     * saves the identity as FACEBOOK and calls getUserDetails with the Graph email, which is null
     * when the user map has no "email" entry.
     */
    private void makeMeRequest(final Session session) {
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, com.facebook.Response response) {
                // The result is dropped if the fragment has detached or a different session became
                // active meanwhile, so an old session cannot overwrite the current user.
                if (getActivity() != null && (session == Session.getActiveSession())) {
                    if (user != null) {
                        String imageUrl = "https://graph.facebook.com/" + user.getId()
                                + "/picture?type=square&width=500&height=500";
                        // Here the splash drawable is the placeholder and the launcher icon the
                        // error image, unlike the avatar_man drawable used for the cached avatar.
                        mLoader.get(imageUrl,
                                ImageLoader.getImageListener(profilePictureView, R.drawable.splash, R.drawable.ic_launcher));
                        userNameView.setText(Utils.shortenName(user.getName()));
                        saveUserMeDetails(user.getId(), user.getName(), imageUrl, UserDetailObject.LoginType.FACEBOOK);
                        getUserDetails((String) user.asMap().get("email"));
                    }
                }
                if (response.getError() != null) {
                }
            }
        });
        request.executeAsync();
    }

    /**
     * This is the only login path that stores an open id; the Facebook and guest paths reach
     * saveUserMeDetails through the overload that passes null.
     */
    private void makeMeRequestWechat(final WechatSession session) {
        session.newMeRequest(new WechatSession.MeRequestListener() {

            @Override
            public void onMeRequestComplete(String id, String name, String image, String openId) {
                mLoader.get(image, ImageLoader.getImageListener(profilePictureView, R.drawable.splash, R.drawable.ic_launcher));
                userNameView.setText(Utils.shortenName(name));
                if (getActivity() != null) {
                    saveUserMeDetails(id, name, image, UserDetailObject.LoginType.WECHAT, openId);
                    getUserDetails(null);
                }

            }

            @Override
            public void onMeRequestFail() {

            }
        });
    }

    /**
     * Guest identity is read straight from the local session, so no profile request is made.
     * Details are fetched only while attached.
     */
    void makeMeRequestGuest(final GuestSession session) {
        if (getActivity() != null) {
            mLoader.get(session.getAvatarURL(),
                    ImageLoader.getImageListener(profilePictureView, R.drawable.splash, R.drawable.ic_launcher));
            userNameView.setText(Utils.shortenName(session.getName()));
            saveUserMeDetails(session.getGuestId(), session.getName(), session.getAvatarURL(), UserDetailObject.LoginType.GUEST);
            getUserDetails(null);
        }
    }

    /**
     * Passing true as the optional flag, as onResume does, stops after cash and mini-game dots;
     * omitting it gives an empty array and runs the full update chain.
     */
    private void getUserDetails(String email, boolean... isOnlyMiniGameRedDot) {
        String savedReferralCode = Utils.getReferralCode(getActivity());
        // Example: user id "42" with player source "gp" and no saved referral code gives the base
        // URL plus "42&sr=gp&refCode=true". The flag is dropped once a code has been saved from
        // the "refCode" field further down.
        String url = userDetailsUrl + mUser.getUserId() + "&sr=" + Utils.getPlayerSrc(getActivity());
        if (savedReferralCode == null) {
            url = url + "&refCode=true";
        }
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responseString) {
                        Log.w("TPScoreNew", responseString);
                        FragmentActivity activity = getActivity();
                        try {

                            // A response arriving after the fragment has detached is ignored
                            // entirely.
                            if (activity != null) {

                                JSONObject response = new JSONObject(responseString);
                                // WOF is optional and defaults to free 1 and invite 0, which
                                // leaves its dot off. SM is required: a missing SM block throws
                                // JSONException, which is caught below and skips all later
                                // processing, cash included.
                                if (response.has("MG_Bal")) {
                                    JSONObject jsonObjectMgBal = response.getJSONObject("MG_Bal");
                                    if (jsonObjectMgBal != null) {
                                        int wofFree = 1;
                                        int wofInvite = 0;
                                        if (jsonObjectMgBal.has("WOF")) {
                                            wofFree = jsonObjectMgBal.getJSONObject("WOF").getInt("free");
                                            wofInvite = jsonObjectMgBal.getJSONObject("WOF").getInt("invite");
                                        }
                                        int smFree = jsonObjectMgBal.getJSONObject("SM").getInt("free");
                                        int smInvite = jsonObjectMgBal.getJSONObject("SM").getInt("invite");
                                        checkForMiniGameRetDot(wofFree, wofInvite, smFree, smInvite);
                                    }
                                }
                                // "score" arrives as a string. A non-numeric value throws
                                // NumberFormatException, which is caught below and skips
                                // everything after it. The new cash is only held in memory here;
                                // it is saved at the mUser.save call further down, in the full
                                // path.
                                mUser.setUserCash(Long.parseLong(response.getString("score")));
                                userCashView.setText("" + response.getString("score"));
                                // On resume only the cash and the mini game red dots are refreshed
                                if (isOnlyMiniGameRedDot != null && isOnlyMiniGameRedDot.length > 0 && isOnlyMiniGameRedDot[0] == true) {

                                    return;
                                }
                                // When "userMat" is present, its id, validity and full image path
                                // are stored. Without it, all three are cleared to empty or 0, so
                                // an expired mat does not linger.
                                if (response.has("userMat")) {
                                    JSONObject userMat = response.getJSONObject("userMat");
                                    String mId = userMat.getString("mId");
                                    long validity = userMat.getLong("validity");
                                    String path = userMat.getString("matPath");

                                    if (getActivity() != null) {
                                        Utils.setMatID(getActivity(), mId);
                                        Utils.setMatValidity(getActivity(), validity);
                                        Utils.setMatPath(getActivity(), imageBaseTableMat + Utils.getDeviceQualifier(getActivity()) + "/"
                                                + path);
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        Utils.setMatID(getActivity(), "");
                                        Utils.setMatValidity(getActivity(), 0L);
                                        Utils.setMatPath(getActivity(), "");
                                    }
                                }

                                // The server's uid is reported to the tracker, and "newUser"
                                // defaults to false, which reports a login.
                                trackUserRegistration(response.getString("uid"), response.optBoolean("newUser", false));
                                JSONObject inviteObject = null;
                                // Everything from here to the daily bonus runs only when a login
                                // type has been saved. Without one, the invite, help, ticker,
                                // special room, update, user data and bonus steps are all skipped.
                                if (mUser.getLoginType() != null) {
                                    // WECHAT reads the "wc" invite block, and FACEBOOK and every
                                    // other type, guest included, read "fb". A missing block
                                    // throws and ends processing.
                                    switch (mUser.getLoginType()) {
                                        case WECHAT:
                                            inviteObject = response.getJSONObject("invite").getJSONObject("wc");
                                            break;
                                        case FACEBOOK:
                                            inviteObject = response.getJSONObject("invite").getJSONObject("fb");
                                            break;
                                        default:
                                            inviteObject = response.getJSONObject("invite").getJSONObject("fb");
                                    }
                                    // The WhatsApp block is optional; its per-invite and total
                                    // values are only replaced when the block is present.
                                    JSONObject inviteObjectWa = response.getJSONObject("invite").optJSONObject("wa");
                                    if (inviteObjectWa != null) {
                                        mUser.setInviteBonusWhatsApp(inviteObjectWa.getLong("perInvite"));
                                        mUser.setInviteTotalWhatsApp(inviteObjectWa.getLong("total"));
                                    }
                                    mUser.setInviteBonus(inviteObject.getLong("perInvite"));
                                    mUser.setInviteTotal(inviteObject.getLong("total"));

                                    // Saves the cash taken from "score" together with the invite
                                    // values just set.
                                    mUser.save(getActivity());

                                    ((TextView) getView().findViewById(R.id.txt_invite_per_friend)).setText(getString(
                                            R.string.invite_per_friend, mUser.getInviteBonus()));
                                    ((TextView) getView().findViewById(R.id.txt_daily_limit)).setText(getString(
                                            R.string.invite_daily_limit, mUser.getInviteTotal() * mUser.getInviteBonus()));

                                    // English help is stored under "en" and Hindi under "hi", each
                                    // only when its object is present, so a missing one keeps its
                                    // older copy.
                                    JSONObject helpObj = response.optJSONObject("help1");
                                    if (helpObj != null) {
                                        HelpObject.getInstance(getActivity()).save("en", helpObj.toString());
                                    }
                                    JSONObject helpObjHindi = response.optJSONObject("help1_hi");
                                    if (helpObjHindi != null) {
                                        HelpObject.getInstance(getActivity()).save("hi", helpObjHindi.toString());

                                    }

                                    // Only the first marquee entry is shown. A tap with type URL
                                    // (compared ignoring case) opens its link in a browser, IMG
                                    // asks the host activity for a promotion dialog, and any other
                                    // type does nothing.
                                    if (getView().findViewById(R.id.txt_ticker) != null) {

                                        JSONArray marqueeArr = response.optJSONArray("marquee");
                                        if (marqueeArr != null && marqueeArr.length() > 0) {
                                            final JSONObject promotionTxtObj = marqueeArr.getJSONObject(0);
                                            if (promotionTxtObj != null) {
                                                String promotionTxt = promotionTxtObj.getString("title");

                                                getView().findViewById(R.id.txt_ticker).setVisibility(View.VISIBLE);
                                                getView().findViewById(R.id.txt_ticker).setSelected(true);
                                                ((TextView) getView().findViewById(R.id.txt_ticker)).setText(promotionTxt);
                                                ((TextView) getView().findViewById(R.id.txt_ticker))
                                                        .setOnClickListener(new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                // A missing "type" or "link" is only logged, and the
                                                                // tap then has no effect.
                                                                try {
                                                                    String type = promotionTxtObj.getString("type");
                                                                    if (type.equalsIgnoreCase("URL")) {
                                                                        String link = promotionTxtObj.getString("link");
                                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                                                                                .parse(link));
                                                                        startActivity(browserIntent);

                                                                    } else if (type.equalsIgnoreCase("IMG")) {
                                                                        ((PlatformActivity) getActivity())
                                                                                .showPromotionDialog(promotionTxtObj);
                                                                    }

                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        });

                                            }
                                        }
                                    }

                                    // Minimum in-app package amounts; a missing "play" or
                                    // "fortumo" key is saved as 0.
                                    JSONObject minPkgObj = response.optJSONObject("minPkgAmt");
                                    if (minPkgObj != null) {
                                        Utils.InAppMinPackage pkg = new Utils.InAppMinPackage();
                                        pkg.googlePlay = minPkgObj.optInt("play");
                                        pkg.fortumo = minPkgObj.optInt("fortumo");
                                        Utils.saveGPFortumoMinPackage(getActivity(), pkg);
                                    }

                                    // Rate-us credit is saved only when its display text is
                                    // non-empty; the bonus defaults to 0.
                                    JSONObject rateUsObj = response.optJSONObject("Rateus");
                                    if (rateUsObj != null) {
                                        String rateUsCashDisplay = rateUsObj.optString("display");
                                        int bonusAmt = rateUsObj.optInt("bonus");
                                        if (rateUsCashDisplay != null && rateUsCashDisplay.length() > 0) {
                                            Utils.saveRateUsCredit(getActivity(), rateUsCashDisplay, bonusAmt);
                                        }
                                    }

                                    // The null fallback means an absent "refCode" leaves any saved
                                    // code untouched.
                                    String referralCode = response.optString("refCode", null);
                                    if (referralCode != null) {
                                        Utils.saveReferralCode(getActivity(), referralCode);
                                    }

                                    // A present special room is saved and shown. An absent one is
                                    // deleted and cleared with null, so a room withdrawn by the
                                    // server disappears from the buttons fragment.
                                    mSpRoom = response.optJSONObject("specialRoom");
                                    if (mSpRoom != null) {
                                        Utils.saveSpecialRoom(getActivity(), mSpRoom);
                                        playButtonsFragment.setUpSpecialRoom(mSpRoom);
                                    } else {
                                        Utils.deleteSpecialRoom(getActivity());
                                        playButtonsFragment.setUpSpecialRoom(null);
                                    }



                                    // Same save-or-delete pattern as the special room, applied to
                                    // the variation of the day.
                                    mVariationOfTheDay = response.optJSONObject("variationOfTheDay");
                                    if (mVariationOfTheDay != null) {
                                        Utils.saveVariationOfDay(getActivity(), mVariationOfTheDay);
                                        playButtonsFragment.setUpVariationOfTheDay(mVariationOfTheDay);
                                    } else {
                                        Utils.deleteVariationOfDay(getActivity());
                                        playButtonsFragment.setUpVariationOfTheDay(null);
                                    }

                                    // Runs in this order: update check, user data, daily bonus.
                                    // Both of the last two are skipped once the saved bonus date
                                    // matches today's string, which checkDailyBonus writes on an
                                    // errorno 0 response. Until then, each full refresh sends both
                                    // again.
                                    checkForUpdate(response);
                                    sendUserData(email);
                                    checkDailyBonus();

                                }

                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the cached name, cash and settings stay on
                // screen.
                Log.e("VOLLEY-TEST", "ERROR" + error);
            }
        });
        RequestQueueProvider.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Writes the current bonus date string with a synchronous commit, so checkBonusDate sees it
     * immediately.
     */
    public void setBonusDate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.putString(SP_BONUS_DATE, Utils.getBonusDateString());
        prefsEditor.commit();
    }

    /**
     * True only when the saved string equals the current one, ignoring case. Before any save the
     * stored value is null, and equalsIgnoreCase(null) is false, so the first run always asks for
     * the bonus.
     */
    public boolean checkBonusDate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return Utils.getBonusDateString().equalsIgnoreCase(sp.getString(SP_BONUS_DATE, null));
    }

    /**
     * Does nothing when no tracker instance is returned. The server uid is set as the Facebook
     * user id whatever the login type.
     */
    private void trackUserRegistration(String userId, boolean isNew) {
        MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
        if (mobileAppTracker != null) {
            mobileAppTracker.setFacebookUserId(userId);
            if (isNew) {
                mobileAppTracker.measureAction("registration");
            } else {
                mobileAppTracker.measureAction("login");
            }
        }
    }

    /**
     * Skipped once today's date is saved. The signature is md5 of the secret, the user id and the
     * bonus date string. src is the player source, an underscore and the device qualifier with
     * density.
     */
    private void checkDailyBonus() {
        if (!checkBonusDate()) {
            String sKey = Utils.md5(BONUS_SECRET_KEY + mUser.getUserId() + Utils.getBonusDateString());
            String bonusUrl = dailyBonusUrl + "?skey=" + sKey + "&userId=" + mUser.getUserId() + "&src="
                    + Utils.getPlayerSrc(getActivity()) + "_" + Utils.getDeviceQualifierWithDensity(getActivity());
            Log.e("DAILY BONUS", "url: " + bonusUrl);
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, bonusUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String responseString) {
                    if (getActivity() != null) {

                        Log.e("DAILY BONUS", "response: " + responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            int errorNo = response.getInt("errorno");
                            // This endpoint reports success through "errorno". Success saves
                            // today's date even when "bonus" is false, so no second request is
                            // made that day.
                            if (errorNo == 0) { // success response
                                setBonusDate();
                                // The amount arrives as a string and is added to the cash and
                                // saved immediately, but the label only updates when the dialog's
                                // button is clicked. For example, cash 500 and amount "100" save
                                // 600 at once.
                                if (response.getBoolean("bonus")) {
                                    String amt = response.getString("amount");
                                    DialogUtils.getBonusDialog(getActivity(), amt, getString(R.string.daily_bonus_title),
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    userCashView.setText("" + mUser.getUserCash());
                                                }
                                            });
                                    mUser.setUserCash(mUser.getUserCash() + Long.parseLong(amt));
                                    mUser.save(getActivity());
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY-TEST", "ERROR" + error);
                }
            });
            RequestQueueProvider.getInstance(getActivity()).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Shares the daily gate with checkDailyBonus and also returns when detached. The signature is
     * md5 of the secret, the user id, the device UUID and the device email; the Facebook email is
     * added as fbeId only when non-empty.
     */
    private void sendUserData(String fbEmail) {
        if (checkBonusDate() || getActivity() == null) {
            return;
        }
        final String deviceId = new DeviceUuidFactory(getActivity()).getDeviceUuid().toString();
        final String email = Utils.getEmail(getActivity());
        final String userId = mUser.getUserId();
        String sKey = Utils.md5(BONUS_SECRET_KEY + mUser.getUserId() + deviceId + email);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("skey", sKey);
        params.put("uId", userId);
        params.put("dId", deviceId);
        params.put("eId", email);
        if (fbEmail != null && fbEmail.length() > 0) {
            params.put("fbeId", fbEmail);
        }

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, tpUserDataUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY-TEST", "ERROR" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        RequestQueueProvider.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /*
     * Shows the update dialog when the server reports a newer version code than the installed one
     */
    void checkForUpdate(JSONObject json) throws JSONException {
        // Missing versionCode counts as 0 and never triggers. For example, installed 40 with
        // server 42 opens the dialog, while server 40 does nothing. Once triggered, versionName,
        // whatsnew and isForced are required, and a missing one throws JSONException to
        // getUserDetails.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            if (json.optInt("versionCode", 0) > versionCode && (mAppUpdateDialog == null || !mAppUpdateDialog.isShowing())) {
                mAppUpdateDialog = DialogUtils.showAppUpdateDialog(getActivity(), json.optInt("versionCode", 0),
                        json.getString("versionName"), json.getString("whatsnew"), json.getBoolean("isForced"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void saveUserMeDetails(String id, String name, String imageUrl, UserDetailObject.LoginType loginType) {
        // Overload for logins without a WeChat open id; it stores null in that field.
        saveUserMeDetails(id, name, imageUrl, loginType, null);
    }

    /**
     * The identity is saved before the analytics profile event so that event reads the new values.
     * WECHAT and GUEST subscribe to their own push channels, while FACEBOOK and any other type
     * fall to the default FACEBOOK_USER channel. The id is stored for push only when
     * subscribeForChannel returns true.
     */
    private void saveUserMeDetails(String id, String name, String imageUrl, UserDetailObject.LoginType loginType, String openId) {
        mUser.setUserId(id);
        mUser.setUserImageUrl(imageUrl);
        mUser.setUserName(name);
        mUser.setLoginType(loginType);
        mUser.setOpenIdWeChat(openId);
        mUser.save(getActivity());
        CleverTapEvents.profileEvent(mUser);
        boolean newLogin = false;
        switch (loginType) {
            default:
                newLogin = ParseUtils.subscribeForChannel(getActivity(), ParseUtils.Channel.FACEBOOK_USER);
                break;
            case WECHAT:
                newLogin = ParseUtils.subscribeForChannel(getActivity(), ParseUtils.Channel.WECHAT_USER);
                break;
            case GUEST:
                newLogin = ParseUtils.subscribeForChannel(getActivity(), ParseUtils.Channel.GUEST_USER);
                break;
        }
        if (newLogin) {
            ParseUtils.saveUserId(getActivity(), id);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Facebook reauthorization code is forwarded to uiHelper.
        switch (requestCode) {
            case REAUTH_ACTIVITY_CODE:
                uiHelper.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // All dots are hidden first and shown again by the refresh below; checkForMiniGameRetDot
        // leaves the per-game dots untouched when nothing is available, so this reset is what
        // clears them.
        parentView.findViewById(R.id.redDotMG).setVisibility(View.INVISIBLE);
        parentView.findViewById(R.id.redDotSM).setVisibility(View.INVISIBLE);
        parentView.findViewById(R.id.redDotWOF).setVisibility(View.INVISIBLE);

        // The order here is WeChat before guest, the reverse of onCreateView. Those two paths redo
        // the full profile save and details refresh, while Facebook or no session refreshes only
        // cash and dots through the flag.
        if (WechatSession.getActiveSession(getActivity()).isOpened()) {
            makeMeRequestWechat(WechatSession.getActiveSession(getActivity()));
        } else if (GuestSession.getActiveSession(getActivity()).isOpened()) {
            makeMeRequestGuest(GuestSession.getActiveSession(getActivity()));
        } else {
            getUserDetails(null, true);
        }
        // Restores the saved user and shows its cash at once; the queued response overwrites the
        // label when it arrives.
        mUser.restore(getActivity());
        userCashView.setText("" + mUser.getUserCash());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        uiHelper.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    /**
     * Swaps the current child in the container for nextFrag. When requested, the transaction goes
     * on the back stack without a name, so Back restores the previous child.
     */
    @Override
    public void replaceFragment(Fragment nextFrag, String tag, boolean addToBackstack) {
        FragmentManager fm = getChildFragmentManager();
        Fragment current = fm.findFragmentById(R.id.platform_fragments_container);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(current).add(R.id.platform_fragments_container, nextFrag, tag);
        if (addToBackstack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void languageChanged(String lang) {
        // Finishes this activity and starts a fresh PlatformActivity, so the lobby is rebuilt from
        // the start after the language change.
        getActivity().finish();
        Intent in = new Intent(getActivity(), PlatformActivity.class);
        startActivity(in);
    }

    /**
     * Shows the mini-game overlay, or removes it from layout with GONE rather than only hiding it.
     */
    public void changeMiniGameVisiblity(boolean isVisible) {
        if (isVisible == true) {

            parentView.findViewById(R.id.minigame_window).setVisibility(View.VISIBLE);
        } else {
            parentView.findViewById(R.id.minigame_window).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The mini-game button opens the overlay and the blurred background closes it. Each game
        // entry closes it and starts its activity with the current cash as the long extra "CASH".
        switch (v.getId()) {
            case R.id.minigame_button:
                changeMiniGameVisiblity(true);
                break;
            case R.id.blurBackground:
                changeMiniGameVisiblity(false);
                break;
            case R.id.lytMiniGameWheel:
                changeMiniGameVisiblity(false);
                Intent intent1 = new Intent(getActivity(), LuckyWheelActivity.class);

                intent1.putExtra("CASH", mUser.getUserCash());
                startActivity(intent1);
                break;
            case R.id.lytMiniGameSlot:
                changeMiniGameVisiblity(false);
                Intent intent = new Intent(getActivity(), SlotActivity.class);
                intent.putExtra("CASH", mUser.getUserCash());
                startActivity(intent);
                break;
        }
    }

    /**
     * True only while the mini-game overlay is visible; a GONE overlay counts as closed.
     */
    public boolean isDialogVisible() {
        return (parentView.findViewById(R.id.minigame_window).getVisibility() == View.VISIBLE);
    }

    // A mini game gets a red dot when it has no free plays left or has invite plays
    private void checkForMiniGameRetDot(int wofFreeInt, int wofInviteInt,
                                        int smFreeInt, int smInviteInt) {
        {
            // Each game is flagged when free is 0 or less, or invite is above 0. For example, free
            // 0 and invite 0 is flagged, free 2 and invite 1 is flagged, and free 2 and invite 0
            // is not. The overall dot shows when either game is flagged, and each game's dot
            // matches its own flag.
            boolean isWofAvailable = false;
            boolean isSmAvailable = false;
            if (wofFreeInt <= 0 || wofInviteInt > 0) {
                isWofAvailable = true;
            }
            if (smFreeInt <= 0 || smInviteInt > 0) {
                isSmAvailable = true;
            }

            // When neither game is flagged, only the overall dot is hidden, and the per-game dots
            // keep whatever state they had.
            if (!isSmAvailable && !isWofAvailable) {

                parentView.findViewById(R.id.redDotMG).setVisibility(View.INVISIBLE);
            } else {
                parentView.findViewById(R.id.redDotMG).setVisibility(View.VISIBLE);
                if (isSmAvailable) {

                    parentView.findViewById(R.id.redDotSM).setVisibility(View.VISIBLE);
                } else {
                    parentView.findViewById(R.id.redDotSM).setVisibility(View.INVISIBLE);
                }
                if (isWofAvailable) {

                    parentView.findViewById(R.id.redDotWOF).setVisibility(View.VISIBLE);
                } else {
                    parentView.findViewById(R.id.redDotWOF).setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
