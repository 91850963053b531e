package belrato.com.tp.game;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SFSEvent;
import it.gotoandplay.smartfoxclient.SmartFoxClient;
import it.gotoandplay.smartfoxclient.data.SFSObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import belrato.com.tp.LoginPromptFBWeChatDialog;
import belrato.com.tp.R;
import belrato.com.tp.gif.GifUtil;
import belrato.com.tp.objects.HelpObject;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.AnalyticHelper;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.utils.RequestQueueProvider;
import belrato.com.tp.utils.Utils;
import belrato.com.tp.views.LeaderboardDialog;
import belrato.com.tp.views.PieChartImageView;

public class BelratoGame extends FragmentActivity implements ISFSEventListener ,
        LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface{

    public final String EXTENSION_NAME = new String("ZoneManager2");

    ImageLoader mImageLoader;

    private SoundManager mSoundManager;

    static Timer turnTimeCounter;

    static RAbuseTimer rAbuseTimeCounter;

    private ImageView table;
    private NetworkImageView tableNetwork;
    private SmartFoxClient mSFSClient;

    private MyUserDetails myUserDetails = new MyUserDetails();
    private BelratoClubDetails belratoClubDetails = new BelratoClubDetails();

    private boolean userForcedShow;
    private View[] mUsersLayoutArr;
    private View mCurrentTurnUser;
    private Dialog mTerminationDialog;

    private boolean isSwitchClicked;

    int[] gifs;
    String[] stickerMessage;
    HashMap<String, Integer> hashMap;

    private void hideChatWindow() {
        findViewById(R.id.chat_window).setVisibility(View.INVISIBLE);
    }

    private boolean isChatWindowVisible() {
        return findViewById(R.id.chat_window).getVisibility() == View.VISIBLE;
    }

    private void actionOnAdminMessage(SFSEvent evt) {
        printMethodName("actionOnAdminMessage");
        final String message = evt.getParams().getString("message");
        if (message != null && message.length() > 0) {
            findViewById(R.id.txt_notification_area).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideNotification();
                }
            }, 5000);
            showNotification(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        printMethodName("onResume");

        if (Utils.isDisplayBuyButton(getApplicationContext())) {
            tableNetwork.setVisibility(View.VISIBLE);
            table.setVisibility(View.INVISIBLE);
            tableNetwork.setImageUrl(Utils.getMatPath(getApplicationContext()),
                    RequestQueueProvider.getInstance(this).getImageLoader());

        } else {
            tableNetwork.setVisibility(View.INVISIBLE);
            table.setVisibility(View.VISIBLE);
        }

        if (getIntent().getStringArrayExtra("TABLE_MAT") != null) {
            tableNetwork.setVisibility(View.INVISIBLE);
            table.setVisibility(View.VISIBLE);

            String[] tableMatUrls = getIntent().getStringArrayExtra("TABLE_MAT");
            int idx = new Random().nextInt(tableMatUrls.length);
            String randomTableMat = tableMatUrls[idx];
            ImageLoader mImageLoader = RequestQueueProvider.getInstance(this).getImageLoader();
            mImageLoader.get(randomTableMat,
                    ImageLoader.getImageListener(table, R.drawable.table, R.drawable.table));
        }

        Utils.setLanguage(this);

    }

    private void hitRateUsCreditAPI() {
        printMethodName("hitRateUsCreditAPI");
        final UserDetailObject user = UserDetailObject.getInstance(getApplicationContext());
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uId", user.getUserId());
        params.put("skey", Utils.md5("SKEY_SALT_PLACEHOLDER" + user.getUserId()));
        params.put("sr", Utils.getPlayerSrc(this));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://rateus.example/BelraTo/TPRateUs.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RATEUS", response);
                        final Context context = BelratoGame.this;
                        if (context != null) {
                            hideProgressDialog();
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getInt("errno") == 0) {
                                int creditAmt = Utils.getRateUsCreditAmount(getApplicationContext());
                                user.setUserCash(user.getUserCash() + creditAmt);
                                user.save(getApplicationContext());
                                if(context != null){
                                    DialogUtils.getDialog(context, context.getString(R.string.rate_us_credit_success, creditAmt), context.getString(R.string.ok), null).show();
                                }
                            } else {
                                DialogUtils.getDialog(context, jObj.getString("msg"), context.getString(R.string.ok), null).show();
                            }

                        } catch (JSONException e) {
                            if (context != null) {
                                hideProgressDialog();
                            }
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.general_error_retry_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("RATEUS", "Errror " + error);
                        if (BelratoGame.this != null) {
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.general_error_retry_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        RequestQueueProvider.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void printMethodName(String method) {
        Log.e("Method Call", method);
    }

    public void changeDrawerVisbility(View v) {
        if (isDrawerVisible()) {
            hideDrawer();
        } else {
            findViewById(R.id.window_drawer).setVisibility(View.VISIBLE);
            findViewById(R.id.drawerTop).setBackgroundColor(
                    getResources().getColor(R.color.drawer_color_background));
            ((ImageView) findViewById(R.id.drawerIcon)).setImageDrawable(getResources().getDrawable(R.drawable.cross));
        }

    }

    private void hideDrawer() {
        if (isDrawerVisible()) {
            findViewById(R.id.window_drawer).setVisibility(View.GONE);
            findViewById(R.id.drawerTop).setBackgroundColor(getResources().getColor(R.color.transparent));
            ((ImageView) findViewById(R.id.drawerIcon)).setImageDrawable(getResources().getDrawable(R.drawable.drawer));
        }
    }

    private boolean isDrawerVisible() {
        return findViewById(R.id.window_drawer).getVisibility() == View.VISIBLE;
    }

    private boolean isStickerVisible() {
        return findViewById(R.id.sticker_window).getVisibility() == View.VISIBLE;
    }

    public void hideSticker() {
        findViewById(R.id.sticker_window).setVisibility(View.GONE);
    }

    public void hideSticker(View view) {
        findViewById(R.id.sticker_window).setVisibility(View.GONE);
    }

    private void showSticker() {
        removeAllBubble();
        findViewById(R.id.sticker_window).setVisibility(View.VISIBLE);
        findViewById(R.id.sticker_window).invalidate();
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bottom:
                hideDrawer();
                mTerminationDialog = DialogUtils.getTableQuitDialog(this, getString(R.string.quit_msg), getString(R.string.yes), getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leavingBelraTo();
                        shutDown();
                    }
                }, null, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent in = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=belrato.com.tp"));
                        in.setPackage("com.android.vending");
                        startActivity(in);
                        showProgressDialog(getString(R.string.server_connect_wait_title), getString(R.string.server_connect_wait_msg));

                        // Credit the rate-us reward shortly after sending the user to the store
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hitRateUsCreditAPI();
                                } catch (Exception e) {
                                }
                            }
                        }, 2000);
                    }
                });

                break;
            case R.id.leaderboard_button:
                if (UserDetailObject.getInstance(this).getLoginType() == UserDetailObject.LoginType.GUEST) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    LoginPromptFBWeChatDialog.newInstance(getString(R.string.guest_leaderboard_prompt))
                            .show(ft, "guest_fb_wechat_prompt");
                    AnalyticHelper.getInstance().trackScreen(this, "GUEST LEADERBOARD");
                } else {
                    new LeaderboardDialog(this).show();
                    AnalyticHelper.getInstance().trackScreen(this, "LEADERBOARD");
                }
                AnalyticHelper.getInstance().trackEvent(this, AnalyticHelper.Tracking.LEADERBOARD);

                hideDrawer();
                break;
            case R.id.window_zoom_card:
                zoomCardHide();
                break;
            case R.id.help:
                String gameHelpString = getIntent().getStringExtra("GAME_HELP");
                if (gameHelpString != null) {
                    HelpObject.HelpSingleObject helpObject = HelpObject.getInstance(this).getHelp(gameHelpString);
                    DialogUtils.getHelpPagerDialog(this, new HashMap<>(), helpObject).show();
                    AnalyticHelper.getInstance().trackScreen(this, "GAME HELP");
                } else {
                    HelpObject.HelpSingleObject helpObject = HelpObject.getInstance(this).getGameHelp();
                    DialogUtils.getHelpPagerDialog(this, new HashMap<>(), helpObject).show();
                    AnalyticHelper.getInstance().trackScreen(this, "GAME HELP");
                }

                hideDrawer();
                break;
            case R.id.btnSticker:
                removeAllBubble();
                showSticker();
                break;
            case R.id.btnSwitchTable:
                printMethodName("switchButtonClicked");
                disableMyButtons();
                setGameVariablesForFreshGame();
                ((TextView) mUsersLayoutArr[0].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_waiting));
                ((PieChartImageView) mUsersLayoutArr[0].findViewById(R.id.img_user_pic)).addBorderArc(0, 100);
                mUsersLayoutArr[0].findViewById(R.id.btn_see_cards).setVisibility(View.GONE);

                if (turnTimeCounter != null) {
                    ((PieChartImageView) mUsersLayoutArr[0].findViewById(R.id.img_user_pic)).addBorderArc(0, 100);
                    turnTimeCounter.cancel();
                }
                if (rAbuseTimeCounter != null) {
                    rAbuseTimeCounter.cancel();
                }
                isSwitchClicked = true;
                SFSObject mSFSObject = new SFSObject();
                mSFSClient.sendXtMessage(EXTENSION_NAME, "SwitchTable", mSFSObject, myUserDetails.getMyCurrentRoomId());
                hideDrawer();
                mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(View.GONE);

                ((TextView) mUsersLayoutArr[0].findViewById(R.id.txt_user_status)).setVisibility(View.VISIBLE);
                ((TextView) mUsersLayoutArr[0].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_waiting));
                break;
            case R.id.layout_cards_buttons:
                zoomCardShow();
                break;
        }
    }

    void zoomCardShow() {
        if (myUserDetails.getCardsSeen()) {
            findViewById(R.id.window_zoom_card).setVisibility(View.VISIBLE);
        }
    }


    void zoomCardHide() {
        findViewById(R.id.window_zoom_card).setVisibility(View.GONE);
    }

    boolean isZoomCardVisible() {
        return findViewById(R.id.window_zoom_card).getVisibility() == View.VISIBLE;
    }


    private void initilizeSticker() {
        int COLUMN_SIZE = 3;
        LinearLayout linearLayoutParent = (LinearLayout) findViewById(R.id.lytLinearSticker);
        int pixcel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        for (int i = 0; i < gifs.length / COLUMN_SIZE; i++) {
            LinearLayout linearLayoutChild = new LinearLayout(this);
            linearLayoutChild.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            linearLayoutChild.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutParent.addView(linearLayoutChild);

            for (int j = 0; j < COLUMN_SIZE; j++) {
                GifUtil.getGifImageView(this, linearLayoutChild, gifs[COLUMN_SIZE * i + j], pixcel, "" + stickerMessage[COLUMN_SIZE * i + j], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSticker();
                        sendChatMessage("Send"+" Sticker "+v.getTag());
                        findViewById(R.id.chat_window).setVisibility(View.INVISIBLE);
                        zoomCardHide();
                    }
                });
                hashMap.put(stickerMessage[COLUMN_SIZE * i + j], gifs[COLUMN_SIZE * i + j]);
            }

        }
    }

    private class ChatArrayAdapter extends ArrayAdapter<String> {
        public ChatArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }
    }

    public class Timer extends CountDownTimer {
        public Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            ((PieChartImageView) mCurrentTurnUser.findViewById(R.id.img_user_pic)).addBorderArc(getResources().getColor(R.color.timer_color), 100);
        }

        @Override
        public void onFinish() {
            ((PieChartImageView) mCurrentTurnUser.findViewById(R.id.img_user_pic)).addBorderArc(0, 100);
            if (myUserDetails.getMyTurn()) {
                if (myUserDetails.getSideShowSent()) {
                    sendingReportAbuse("myTimer", myUserDetails.getSeatId(), 1, 1);
                } else {
                    sendingReportAbuse("myTimer", myUserDetails.getSeatId(), 1, 0);
                    if (myUserDetails.getMyTurn()) {
                        ((TextView) mUsersLayoutArr[0].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_timeup));
                        mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(View.GONE);
                        setUnseenCards(false);
                        change_timer_count(1);
                    }
                }
                disableMyButtons();
                myUserDetails.setMyTurnFalse();
            } else {
                hideProgressDialog();
                showNotification(getString(R.string.network_sync_lost));

                rAbuseTimeCounter = new RAbuseTimer((10 * 1000), (5 * 1000));
                rAbuseTimeCounter.start();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (belratoClubDetails != null) {
                if (myUserDetails.getMyTurn() && millisUntilFinished <= 5000) {
                    if (millisUntilFinished % 1000 <= 100) {
                        mSoundManager.playSound(6);
                    }
                }

                // Remaining time as a percentage of the chance timer (seconds)
                int timePercent = (int) ((millisUntilFinished) / (belratoClubDetails.getChanceTimer() * 10));
                ((PieChartImageView) mCurrentTurnUser.findViewById(R.id.img_user_pic)).setBorderColor(0);
                ((PieChartImageView) mCurrentTurnUser.findViewById(R.id.img_user_pic)).addBorderArc(getResources().getColor(R.color.timer_color), timePercent);
            }
        }
    }

    public class RAbuseTimer extends CountDownTimer {
        public RAbuseTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            hideNotification();
            zoomCardHide();
            sendingReportAbuse("myTimer", belratoClubDetails.getNextTurn(), 1, 0);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    public class WaitForNextGameTimer extends CountDownTimer {
        boolean winnerShown = false;

        public WaitForNextGameTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Log.i("GAMEAPP-BELRATO", "FinalShowTimer onFinish");

            resetUI();
            mSFSClient.sendXtMessage(EXTENSION_NAME, "restart", new SFSObject(), myUserDetails.getMyCurrentRoomId());
            showNotification(getString(R.string.sfs_starting_new_game));

        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished <= 14 * 1000 && !winnerShown && !userForcedShow) {
                winnerShown = true;
                nextActivity();
            }
            if (millisUntilFinished < 12 * 1000 && userForcedShow) {
                userForcedShow = false;
                winnerShown = true;
                nextActivity();
            }

            if (millisUntilFinished < 3 * 1000) {
                findViewById(R.id.winner_layout).setVisibility(View.GONE);
            }

            int seconds = (int) millisUntilFinished / 1000;
            showNotification(getString(R.string.sfs_next_game_time, seconds));
        }
    }
}
