package belrato.com.tp.game;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.toolbox.ImageLoader;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SFSEvent;
import it.gotoandplay.smartfoxclient.SmartFoxClient;
import it.gotoandplay.smartfoxclient.data.SFSObject;
import java.util.List;
import belrato.com.tp.LoginPromptFBWeChatDialog;
import belrato.com.tp.R;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.utils.Utils;
import belrato.com.tp.views.PieChartImageView;

/*
 * This class handles the whole table and responds to the activities happening in the game.
 */
public class BelratoGame extends FragmentActivity implements ISFSEventListener,
        LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface {
    private MyUserDetails myUserDetails = new MyUserDetails();
    private BelratoClubDetails belratoClubDetails = new BelratoClubDetails();
    private static UserListInRoom userListInCurrentRoom[] = new UserListInRoom[5];
    private ibiboBelraTo ibiboBelraToObj;

    public final String EXTENSION_NAME = new String("ZoneManager2"); // Extension
                                                                     // name
                                                                     // used on
                                                                     // Server

    private SmartFoxClient mSFSClient;
    private SoundManager mSoundManager;
    ImageLoader mImageLoader;

    static Timer turnTimeCounter;
    static RAbuseTimer rAbuseTimeCounter;

    private View[] mUsersLayoutArr;
    private View mCurrentTurnUser;

    private Dialog mShowDialog;
    private Dialog mTerminationDialog;
    private Dialog mShowInviteDialog;
    private boolean isSwitch;
    private Dialog mProgressDialog;

    private boolean userForcedShow;

    private boolean jFailReceived;

    private List<View> chatBubbleViews;

    /*
     * method to show chips animation when the game moves into win state using
     * the object userId. This method uses the seat number and moves the
     * corresponding chips to winner.
     */
    private void actionOnGameOver(SFSEvent evt) {
        printMethodName("actionOnGameOver");
        findViewById(R.id.chat_window).setVisibility(View.INVISIBLE);
        hideDrawer();
        hideSticker();
        zoomCardHide();
        mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(
                View.GONE);

        if (turnTimeCounter != null) {
            // Dismiss turn timer if threre is any
            PieChartImageView isPlaying = (PieChartImageView) mCurrentTurnUser
                    .findViewById(R.id.img_user_pic);
            isPlaying.addBorderArc(0, 100);

            turnTimeCounter.cancel();
        }

        if (rAbuseTimeCounter != null) {
            // Dismiss abuse timer if threre is any

            rAbuseTimeCounter.cancel();
        }

        belratoClubDetails.setGameOverStats(ibiboBelraToObj.returnVariableString.get("gOverStats"));
        belratoClubDetails.setOppId(ibiboBelraToObj.returnVariableString.get("oppId"));
        View winnerView;
        if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")) == myUserDetails
                .getUserId()) {
            belratoClubDetails.setwinnerId(0);
            belratoClubDetails.setWinnerName(Utils.shortenName(myUserDetails.getUserFirstName()));
            belratoClubDetails.setWinnerImage(myUserDetails.getUserDisplayImage());
            myUserDetails.setUserScore(myUserDetails.getUserScore()
                    + belratoClubDetails.getStakes());
            TextView userCashInHand = (TextView) findViewById(R.id.txt_cash_in_hand);
            userCashInHand.setText("" + myUserDetails.getUserScore());
            winnerView = mUsersLayoutArr[0];
        } else {
            for (int j = 0; j < 5; j++) {

                if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")) == userListInCurrentRoom[j]
                        .getUserId()) {
                    belratoClubDetails.setwinnerId(userListInCurrentRoom[j]
                            .getRelativeSeatId());
                    belratoClubDetails.setWinnerName(Utils.shortenName(userListInCurrentRoom[j]
                            .getUserFirstName()));
                    belratoClubDetails.setWinnerImage(userListInCurrentRoom[j]
                            .getUserDisplayImage());
                }
            }
            winnerView = mUsersLayoutArr[belratoClubDetails.getwinnerId()];
        }
        for (int i = 0; i < 6; i++) {
            TextView userStatus = (TextView) mUsersLayoutArr[i]
                    .findViewById(R.id.txt_user_status);
            userStatus.setText(getString(R.string.player_status_waiting));
        }
        showChipAnimationForWinner(winnerView);

        checkForcedShow();

    }

    /*
     * Join failed; when switching tables, offer to buy more cash.
     */
    private void actionOnJFail(SFSEvent evt) {
        printMethodName("actionOnJFail");
        jFailReceived = true;
        if (isSwitch) {
            isSwitch = false;
            DialogUtils.getDialog(this, getString(R.string.low_tp_cash), null,
                    getString(R.string.cancel),
                    new OnClickListener() {
                        public void onClick(View v) {
                            buyTpCashClicked(null);
                        }
                    },
                    new OnClickListener() {
                        public void onClick(View v) {
                        }
                    });
        }
    }

    private static int showCardsUserId1;

    private Toast toast;

    private Dialog getShowCardInvitationDialog() {

        printMethodName("getShowCardInvitationDialog");

        hideShowDialog();
        Resources res = this.getResources();
        String showCardsInvitationString = String.format(
                res.getString(R.string.SideShowInviteMsg),
                Utils.shortenName(userListInCurrentRoom[showCardsUserId1]
                        .getUserFirstName()));

        Spanned styledInvitationMessage = Html
                .fromHtml(showCardsInvitationString);

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.others_sideshow);

        TextView textSSMsg = (TextView) dialog.findViewById(R.id.SSMsg);
        textSSMsg.setText(styledInvitationMessage);

        TextView textUser1 = (TextView) dialog.findViewById(R.id.SSusername01);
        textUser1.setText(Utils.shortenName(userListInCurrentRoom[showCardsUserId1]
                .getUserFirstName()));

        TextView textUser2 = (TextView) dialog.findViewById(R.id.SSusername02);
        textUser2.setText(Utils.shortenName(myUserDetails.getUserFirstName()));

        ImageView imageUser1 = (ImageView) dialog.findViewById(R.id.SSuserpic01);
		String imageURL1 = userListInCurrentRoom[showCardsUserId1]
				.getUserDisplayImage();
		mImageLoader.get(imageURL1,
				ImageLoader.getImageListener(imageUser1,
						R.drawable.avatar_man, R.drawable.avatar_man));
        ImageView imageUser2 = (ImageView) dialog.findViewById(R.id.SSuserpic02);
		String imageURL2 = myUserDetails.getUserDisplayImage();
		mImageLoader.get(imageURL2,
				ImageLoader.getImageListener(imageUser2,
						R.drawable.avatar_man, R.drawable.avatar_man));

        dialog.setCancelable(false);
        Button buttonAccept = (Button) dialog.findViewById(R.id.SSAButton);
        Button buttonReject = (Button) dialog.findViewById(R.id.SSRButton);
        Button SSO_buttonOK = (Button) dialog.findViewById(R.id.SSOKButton);

        // Hide OK button
        SSO_buttonOK.setEnabled(false);
        SSO_buttonOK.setVisibility(View.INVISIBLE);

        // Enable accept/reject buttons
        buttonAccept.setEnabled(true);
        buttonAccept.setVisibility(View.VISIBLE);
        buttonReject.setEnabled(true);
        buttonReject.setVisibility(View.VISIBLE);

        buttonAccept.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // On accept button, send Code 1 to server for the opponenet id
                // to player
                SFSObject mSFSObject = new SFSObject();
                mSFSObject.putNumber("oppId",
                        userListInCurrentRoom[showCardsUserId1].getUserId());
                mSFSObject.putNumber("amt", -1);
                mSFSObject.putNumber("code", 1);
                mSFSObject.putNumber("t", belratoClubDetails.getNextTurn());
                String signSource = "" + -1 + "#" + 1 + "#"
                        + belratoClubDetails.getNextTurn() + "#"
                        + userListInCurrentRoom[showCardsUserId1].getUserId() + "#"
                        + myUserDetails.getUserId();
                String signature = new String();
                signature = Utils.getMD5(signSource);
                mSFSObject.put("msg", signature);
                dialog.dismiss();
                mSFSClient.sendXtMessage(EXTENSION_NAME,
                        "show", mSFSObject,
                        myUserDetails.getMyCurrentRoomId());
                myUserDetails.resetSideShowPlayed();
            }
        });

        buttonReject.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // On reject button, send Code 2 to server for the opponenet id
                // to player
                if (myUserDetails.getSideShowPlayed() < belratoClubDetails
                        .getMaxSideShowReject()) {

                    SFSObject mSFSObject = new SFSObject();
                    mSFSObject.putNumber("code", 2);
                    mSFSObject.putNumber("oppId",
                            userListInCurrentRoom[showCardsUserId1].getUserId());
                    mSFSObject.putNumber("t", belratoClubDetails.getNextTurn());
                    mSFSObject.putNumber("amt", -1);
                    String signSource = "" + -1 + "#" + 2 + "#"
                            + belratoClubDetails.getNextTurn() + "#"
                            + userListInCurrentRoom[showCardsUserId1].getUserId() + "#"
                            + myUserDetails.getUserId();
                    String signature = new String();
                    signature = Utils.getMD5(signSource);
                    mSFSObject.put("msg", signature);
                    dialog.dismiss();
                    mSFSClient.sendXtMessage(EXTENSION_NAME,
                            "show", mSFSObject,
                            myUserDetails.getMyCurrentRoomId());
                    myUserDetails.setSideShowPlayed();
                } else {
                    // Too many rejects: accept instead, send Code 1 to server
                    // for the opponenet id to player
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.sideshow_forced_accept),
                            Toast.LENGTH_SHORT);
                    toast.show();
                    SFSObject mSFSObject = new SFSObject();
                    mSFSObject.putNumber("oppId",
                            userListInCurrentRoom[showCardsUserId1].getUserId());
                    mSFSObject.putNumber("amt", -1);
                    mSFSObject.putNumber("code", 1);
                    mSFSObject.putNumber("t", belratoClubDetails.getNextTurn());
                    String signSource = "" + -1 + "#" + 1 + "#"
                            + belratoClubDetails.getNextTurn() + "#"
                            + userListInCurrentRoom[showCardsUserId1].getUserId() + "#"
                            + myUserDetails.getUserId();
                    String signature = new String();
                    signature = Utils.getMD5(signSource);
                    mSFSObject.put("msg", signature);
                    dialog.dismiss();
                    mSFSClient.sendXtMessage(EXTENSION_NAME,
                            "show", mSFSObject,
                            myUserDetails.getMyCurrentRoomId());
                    myUserDetails.resetSideShowPlayed();
                }

            }
        });

        return dialog;
    }

    public void checkForcedShow() {
        printMethodName("checkForcedShow");

        // create a variable to hold value of ForcedShow parameter
        int forcedShowVar = Integer.parseInt(ibiboBelraToObj.returnVariableString
                .get("forcedShow"));
        int oppId = Integer.parseInt(ibiboBelraToObj.returnVariableString
                .get("oppId"));

        finalShowTimer = new WaitForNextGameTimer(15000, 1000);
        finalShowTimer.start();
        // check if forced show is 0 and opp id not -1, show final show card
        // dialog if true
        if ((forcedShowVar == 0) && (oppId != -1)) {
            userForcedShow = true;
            mShowDialog = getFinalShowCard();
            mShowDialog.show();
        }
        // if ForcedShow is 1 force show happened,
        // if 2 the others packed
        else if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("forcedShow")) == 1) {
            userForcedShow = false;
            Toast.makeText(BelratoGame.this,
                    getString(R.string.game_over_fored_show),
                    Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("forcedShow")) == 2) {
            userForcedShow = false;
            Toast.makeText(BelratoGame.this,
                    getString(R.string.game_over_others_packed),
                    Toast.LENGTH_SHORT).show();
        } else {
            userForcedShow = false;
        }

    }

	public void nextActivity() {

		hideDrawer();
		hideSticker();
		zoomCardHide();

		printMethodName("nextActivity");

		if (mShowDialog != null) {
			mShowDialog.dismiss();

		}

		if (mShowInviteDialog != null) {
			mShowInviteDialog.dismiss();
		}
		
		// Remove sticker and chat if displayes
		ViewGroup stickerFrame = (FrameLayout) findViewById(R.id.stickerFrame);

		for (View bubble : chatBubbleViews) {
			try {
				stickerFrame.removeView(bubble);
			} catch (Exception e) {

			}
		}
		findViewById(R.id.chat_window).setVisibility(View.INVISIBLE);

        mSoundManager.playSound(5);
        findViewById(R.id.winner_layout).setVisibility(View.VISIBLE);

        TextView winnerName = (TextView) findViewById(R.id.txt_winner_name);
        winnerName.setText(belratoClubDetails.getWinnerName());
        String imageURL = belratoClubDetails.getWinnerImage();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener((ImageView) findViewById(R.id.img_winner_pic),
                R.drawable.avatar_man, R.drawable.avatar_man);
        mImageLoader.get(imageURL, listener);

        ((RelativeLayout) findViewById(R.id.animation_layout)).removeAllViews();
        ((TextView) findViewById(R.id.txt_pot_value)).setText("");

        String[] gOverStats = belratoClubDetails.getGameOverStats().split(";");
        String[] winnerString = null;
        for (int i = 0; i < gOverStats.length; i++) {

            String[] gOverStatsIndividual = gOverStats[i].split("%");
            if (Integer.parseInt(gOverStatsIndividual[1]) == 1) {
                winnerString = gOverStatsIndividual;
            }
            if (myUserDetails.getUserId() == Integer
                    .parseInt(gOverStatsIndividual[0])) {
                myUserDetails.setUserGain(Long.parseLong(gOverStatsIndividual[2]));
                myUserDetails.setUserScore(Long.parseLong(gOverStatsIndividual[3]));

                TextView userCashInHand = (TextView) findViewById(R.id.txt_cash_in_hand);
                userCashInHand.setText("" + myUserDetails.getUserScore());

            }

        }

        if (winnerString != null) {

            TextView winnerStram = (TextView) findViewById(R.id.txt_winner_earning);
            winnerStram.setText("Rs. " + winnerString[2]);

            String[] winnerCard = myUserDetails.findCardSeriesImage(winnerString[4],
                    winnerString[5]).split("#");

            ImageView winner_card_1 = (ImageView) findViewById(R.id.winner_card_1);
            ImageView winner_card_2 = (ImageView) findViewById(R.id.winner_card_2);
            ImageView winner_card_3 = (ImageView) findViewById(R.id.winner_card_3);

            winner_card_1.setImageResource(getResources().getIdentifier(winnerCard[0], "drawable",
                    getPackageName()));
            winner_card_2.setImageResource(getResources().getIdentifier(winnerCard[1], "drawable",
                    getPackageName()));
            winner_card_3.setImageResource(getResources().getIdentifier(winnerCard[2], "drawable",
                    getPackageName()));

            showCardsAnimation(winner_card_1, winner_card_2, winner_card_3, 1);

        }

        setUnseenCards(false);
        disableMyButtons();
    }

    @Override
    public void onBackPressed() {
        printMethodName("onBackPressed");
        if (isChatWindowVisible()) {
			hideChatWindow();
		} else if (isDrawerVisible()) {
			hideDrawer();
		} else if (isStickerVisible()) {
			hideSticker();
		} else if (isZoomCardVisible()) {
			zoomCardHide();
		} else {
            hideTerminationDialog();
            mTerminationDialog = DialogUtils.getTableQuitDialog(this, 
            		getString(R.string.quit_msg),
                    getString(R.string.yes), getString(R.string.no), 
                    new OnClickListener() {
                        public void onClick(View v) {
                            leavingBelraTo();
                            shutDown();
                        }
                    }, 
                    null,
                    new OnClickListener() {
						public void onClick(final View v) {
							
							Intent in = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=belrato.com.tp"));

							in.setPackage("com.android.vending");
							startActivity(in);

							showProgressDialog(
									getString(R.string.server_connect_wait_title),
									getString(R.string.server_connect_wait_msg));
							v.postDelayed(new Runnable() {
		                        public void run() {
		                            try {
		                            	hitRateUsCreditAPI();
		                            } catch (Exception e) {
		                            }
		                        }
		                    }, 2000);
						}
					});
        }

    }

    public void showProgressDialog(final String title, final String message) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			if (mProgressDialog == null || !(mProgressDialog.isShowing())) {
		    		hideProgressDialog();
		    		mProgressDialog = ProgressDialog.show(BelratoGame.this, null,
		                    message, true, false);
		    		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		                public boolean onKey(DialogInterface dialog, int keyCode,
		                        KeyEvent event) {
		                    boolean consumed = false;
		                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
		                        onBackPressed();
		                        consumed = true;
		                    }
		                    return consumed;
		                }
		            });
		    	}	
    		}
    	});
    }
    
    public void showNotification(final String message) {
    	runOnUiThread(new Runnable() {
	    	public void run() {
	    		hideProgressDialog();
	    		((TextView) findViewById(R.id.txt_notification_area)).setVisibility(View.VISIBLE);
	    		((TextView) findViewById(R.id.txt_notification_area)).setText(message);
	    	}
    	});	
    }

    public void hideNotification() {
    	runOnUiThread(new Runnable() {
	    	public void run() {
	    		((TextView) findViewById(R.id.txt_notification_area)).setVisibility(View.GONE);
	    		((TextView) findViewById(R.id.txt_notification_area)).setText("");
	    	}
    	});	
    }
    
    public String getCurrentNotificationText() {
    	printMethodName("getCurrentNotificationText");
    	TextView notifTV = (TextView) findViewById(R.id.txt_notification_area);
    	String notifText = null;
    	if (notifTV.getVisibility() == View.VISIBLE) {
    		notifText = ((TextView) findViewById(R.id.txt_notification_area)).getText().toString();
    	}
    	return notifText;
    }
    
    public void hideProgressDialog() {
    	runOnUiThread(new Runnable() {
    		public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
    		}
		});
    }
    
    public void hideTerminationDialog() {
    	runOnUiThread(new Runnable() {
    		public void run() {
		    	if (mTerminationDialog != null && mTerminationDialog.isShowing()) {
		    		mTerminationDialog.dismiss();
		    	}
    		}
    	});
    }
    
    @Override
    protected void onPause() {
        super.onPause();

    }

    static WaitForNextGameTimer finalShowTimer;

}
