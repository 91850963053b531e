package belrato.com.tp.game;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SmartFoxClient;
import it.gotoandplay.smartfoxclient.data.Room;
import it.gotoandplay.smartfoxclient.data.SFSObject;

import belrato.com.tp.InAppActivity;
import belrato.com.tp.LoginPromptFBWeChatDialog;
import belrato.com.tp.R;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.utils.Utils;

public class BelratoGame extends FragmentActivity implements ISFSEventListener,LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface{
	static WaitForNextGameTimer finalShowTimer;
	static RAbuseTimer rAbuseTimeCounter;
	static Timer turnTimeCounter;

	private SmartFoxClient mSFSClient;
	private Room mRoom;
	private SoundManager mSoundManager;
	private String mSFSZoneName;
	private PowerManager.WakeLock wakeLockVar = null;

	private MyUserDetails myUserDetails = new MyUserDetails();
	private BelratoClubDetails belratoClubDetails = new BelratoClubDetails();

	public final String EXTENSION_NAME = new String("ZoneManager2");

	/********************************** UI ELEMENTS **************************************/
	/**
	 * Users layout
	 */
	private View mUsersLayoutArr[];
	/**
	 * Game table counts idle user to get him off from table
	 */
	private int timer_hit_count = 0;
	private Dialog mShowDialog;
	private Dialog mShowInviteDialog;
	private boolean isSwitchClicked;
	private Toast toast;
	/**********************************UI EVENT HANDLERS **************************************/

	private void setSeenCards(String[] cardNumbers) {
		// cards
		mUsersLayoutArr[0].findViewById(R.id.btn_see_cards).setVisibility(
				View.GONE);
		if (mSFSZoneName.equalsIgnoreCase("BelraTo Club-76")) {
			mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards)
					.setVisibility(View.VISIBLE);
		}
		mUsersLayoutArr[0].findViewById(R.id.txt_user_status).setVisibility(
				View.INVISIBLE);
		mUsersLayoutArr[0].findViewById(R.id.cards_seen).setVisibility(
				View.VISIBLE);
		mUsersLayoutArr[0].findViewById(R.id.cards_small).setVisibility(
				View.INVISIBLE);

		ImageView card1 = (ImageView) mUsersLayoutArr[0]
				.findViewById(R.id.card_1);
		ImageView card2 = (ImageView) mUsersLayoutArr[0]
				.findViewById(R.id.card_2);
		ImageView card3 = (ImageView) mUsersLayoutArr[0]
				.findViewById(R.id.card_3);
		card1.setImageResource(getResources().getIdentifier(cardNumbers[0],
				"drawable", getPackageName()));
		card2.setImageResource(getResources().getIdentifier(cardNumbers[1],
				"drawable", getPackageName()));
		card3.setImageResource(getResources().getIdentifier(cardNumbers[2],
				"drawable", getPackageName()));
		showCardsAnimation(card1, card2, card3, 1000);

		((ImageView) findViewById(R.id.card_zoom_1))
				.setImageResource(getResources().getIdentifier(cardNumbers[0],
						"drawable", getPackageName()));
		((ImageView) findViewById(R.id.card_zoom_2))
				.setImageResource(getResources().getIdentifier(cardNumbers[1],
						"drawable", getPackageName()));
		((ImageView) findViewById(R.id.card_zoom_3))
				.setImageResource(getResources().getIdentifier(cardNumbers[2],
						"drawable", getPackageName()));
	}

	private void setUnseenCards(boolean showSeeButton) {
		if (showSeeButton) {
			mUsersLayoutArr[0].findViewById(R.id.btn_see_cards).setVisibility(
					View.VISIBLE);
			mUsersLayoutArr[0].findViewById(R.id.txt_user_status)
					.setVisibility(View.GONE);
		} else {
			mUsersLayoutArr[0].findViewById(R.id.btn_see_cards).setVisibility(
					View.GONE);
			mUsersLayoutArr[0].findViewById(R.id.txt_user_status)
					.setVisibility(View.VISIBLE);
		}
		mUsersLayoutArr[0].findViewById(R.id.cards_small).setVisibility(
				View.VISIBLE);
		mUsersLayoutArr[0].findViewById(R.id.cards_seen).setVisibility(
				View.INVISIBLE);
	}

	public void chaalButtonClicked(View v) {
		printMethodName("chaalButtonClicked");
		change_timer_count(0);
		if (myUserDetails.getUserScore() > myUserDetails.getMyBetAmount()) {

			SFSObject mSFSObject = new SFSObject();
			if (!myUserDetails.getCardsSeen()) {
				if (myUserDetails.getBlindPlayed() < belratoClubDetails
						.getMaxBlind()) {
					if ((myUserDetails.getUserScore() - myUserDetails
							.getMyBetAmount()) >= 0) {
						mSFSObject.put("type", "blind");
						mSFSObject.putNumber("amt",
								myUserDetails.getMyBetAmount());
						myUserDetails.setUserScore(myUserDetails.getUserScore()
								- myUserDetails.getMyBetAmount());
						((TextView) findViewById(R.id.txt_cash_in_hand))
								.setText("" + myUserDetails.getUserScore());

						String localEncryptionKey = Long
								.toString(myUserDetails.getMyBetAmount())
								+ "#blind#"
								+ Integer.toString(myUserDetails.getUserId());

						localEncryptionKey = Utils.getMD5(localEncryptionKey);
						mSFSObject.put("msg", localEncryptionKey);

						myUserDetails.setBlindPlayed();
						((TextView) findViewById(R.id.txt_bet_amt))
								.setText("Rs. "
										+ myUserDetails.getMyBetAmount());
						((TextView) mUsersLayoutArr[0]
								.findViewById(R.id.txt_user_status))
								.setText(getString(R.string.player_status_blind_chaal)
										+ Utils.formatMoney(myUserDetails
												.getMyBetAmount()));

						// send extension
						mSFSClient.sendXtMessage(EXTENSION_NAME, "move",
								mSFSObject, myUserDetails.getMyCurrentRoomId());
						disableMyButtons();

					} else {
						sendingReportAbuse("myTimer", myUserDetails.getSeatId(), 0,0);
					}
				} else {
					// blind limit reached: cards are shown to the player
					myUserDetails.setCardSeen();
					Context context = getApplicationContext();
					CharSequence text = getString(R.string.blind_not_allowed);
					int duration = Toast.LENGTH_SHORT;
					findViewById(R.id.btn_sideshow).setEnabled(true);
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					String[] cardArrayTemp = myUserDetails.getCardSeriesImage()
							.split("#");
					setSeenCards(cardArrayTemp);

					if (belratoClubDetails.getMaxBetLimit() != -1
							&& (belratoClubDetails.getMaxBetLimit() == -1 || ( myUserDetails
									.getMyBetAmount() * 2 > belratoClubDetails
									.getMaxBetLimit() ) ) ) {
						myUserDetails.setMyBetAmount(belratoClubDetails
								.getMaxBetLimit());
					} else {
						myUserDetails.setMyBetAmount(myUserDetails
								.getMyBetAmount() * 2);

					}
					((ImageButton) findViewById(R.id.btn_chaal))
							.setImageResource(R.drawable.button_chaal);
					mSFSObject = new SFSObject();
					((TextView) mUsersLayoutArr[0]
							.findViewById(R.id.txt_user_status))
							.setText("Cards Seen");
					((TextView) findViewById(R.id.txt_bet_amt)).setText(""
							+ myUserDetails.getMyBetAmount());

					mSFSClient.sendXtMessage(EXTENSION_NAME, "seen", mSFSObject,
							myUserDetails.getMyCurrentRoomId());
				}
			} else {
				if ((myUserDetails.getUserScore() - myUserDetails
						.getMyBetAmount()) >= 0) {
					myUserDetails.setUserScore(myUserDetails.getUserScore()
							- myUserDetails.getMyBetAmount());
					mSFSObject.put("type", "chaal");
					mSFSObject.putNumber("amt", myUserDetails.getMyBetAmount());
					((TextView) findViewById(R.id.txt_cash_in_hand))
							.setText("" + myUserDetails.getUserScore());

					String localEncryptionKey = Long
							.toString(myUserDetails.getMyBetAmount())
							+ "#chaal#"
							+ Integer.toString(myUserDetails.getUserId());

					localEncryptionKey = Utils.getMD5(localEncryptionKey);
					mSFSObject.put("msg", localEncryptionKey);

					((TextView) findViewById(R.id.txt_bet_amt)).setText(""
							+ myUserDetails.getMyBetAmount());
					((TextView) mUsersLayoutArr[0]
							.findViewById(R.id.txt_user_status))
							.setText(getString(R.string.player_status_chaal)
									+ Utils.formatMoney(myUserDetails
											.getMyBetAmount()));

					// send extension
					mSFSClient.sendXtMessage(EXTENSION_NAME, "move", mSFSObject,
							myUserDetails.getMyCurrentRoomId());
					disableMyButtons();

				} else {
					sendingReportAbuse("myTimer", myUserDetails.getSeatId(), 0,0);
				}
			}
		} else {
			DialogUtils
					.getDialog(this, getString(R.string.low_tp_cash), null,
							getString(R.string.cancel),

							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									buyTpCashClicked(null);
								}
							}, null);
			packMessage();
		}
	}

	public void sideShowButtonClicked(View v) {
		printMethodName("sideShowButtonClicked");
		change_timer_count(0);
		// user have cash greater than bet amount
		if (myUserDetails.getUserScore() > myUserDetails.getMyBetAmount()) {
			if (myUserDetails.getCardsSeen() || belratoClubDetails.showPossible) {

				// user has enough cash to deduct sideshow amount
				if ((myUserDetails.getUserScore() - myUserDetails
						.getMyBetAmount()) >= 0) {

					myUserDetails.setUserScore(myUserDetails.getUserScore()
							- myUserDetails.getMyBetAmount());
					((TextView) findViewById(R.id.txt_cash_in_hand))
							.setText("" + myUserDetails.getUserScore());

					SFSObject mSFSObject = new SFSObject();
					mSFSObject.put("type", "show");
					mSFSObject.putNumber("amt", myUserDetails.getMyBetAmount());
					mSFSObject.putNumber("code", 0);
					mSFSObject.putNumber("t",
							belratoClubDetails.getNextTurn());
					mSFSObject.putNumber("oppId", -1);

					String localEncryptionKey = Long
							.toString(myUserDetails.getMyBetAmount())
							+ "#0#"
							+ belratoClubDetails.getNextTurn()
							+ "#-1#"
							+ Integer.toString(myUserDetails.getUserId());

					localEncryptionKey = Utils.getMD5(localEncryptionKey);

					myUserDetails.setSideShowSent(true);

					mSFSObject.put("msg", localEncryptionKey);
					mSFSClient.sendXtMessage(EXTENSION_NAME, "show", mSFSObject,
							myUserDetails.getMyCurrentRoomId());
					if (!belratoClubDetails.getShow()) {
						Context context = getApplicationContext();
						CharSequence text = getString(R.string.sideshow_request_wait);
						int duration = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(context, text, duration);
						toast.show();
					}
					disableMyButtons();
				} else {
					sendingReportAbuse("myTimer", myUserDetails.getSeatId(), 0, 0);
				}
			} else {
				Context context = getApplicationContext();
				CharSequence text = getString(R.string.sideshow_blind_not_allowed);
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		} else {
			packMessage();
			DialogUtils
					.getDialog(this, getString(R.string.low_tp_cash), null,
							getString(R.string.cancel),

							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									buyTpCashClicked(null);
								}
							}, null);
		}
	}

	/**
	 * Function to increment global variable counts user idle counts. function
	 * send signal to exit game if user idle for 3 times. Count is reset when
	 * user clicks chaal, sideshow or pack
	 * 
	 * @param signal
	 */
	public void change_timer_count(int signal) {
		printMethodName("change_timer_count");
		switch (signal) {
		case 0: /* reset */
			timer_hit_count = 0;
			break;

		case 1: /* increment */
			timer_hit_count = timer_hit_count + 1;
			if (timer_hit_count == 3) {
				resetUI();
				leavingBelraTo();
			}
			break;
		}
	}

	private void resetUI() {

	}

	private void leavingBelraTo() {
		printMethodName("leavingBelraTo");

		if (mSFSClient != null) {
			printMethodName("leavingBelraTo client not null");
			Room currentRoom = mSFSClient.getActiveRoom();

			if (mSFSClient.isConnected() && currentRoom != null
					&& !currentRoom.isLimbo()) {
				printMethodName("leavingBelraTo client not null and connected");
				mSFSClient.leaveRoom(myUserDetails.getMyCurrentRoomId());
			} else {
				printMethodName("leavingBelraTo client not null and not connected");
				shutDown();
			}
		} else {
			printMethodName("leavingBelraTo client  null");
			shutDown();
		}
	}

	public void shutDown() {
		printMethodName("shutDown");

		cleanup();
	}

	private void cleanup() {
		printMethodName("cleanup");

		if (null != finalShowTimer) {
			finalShowTimer.cancel();
		}

		if (null != turnTimeCounter) {
			turnTimeCounter.cancel();
		}

		if (null != rAbuseTimeCounter) {
			rAbuseTimeCounter.cancel();
		}
		hideProgressDialog();
		hideTerminationDialog();
		if (mShowDialog != null) {
			mShowDialog.dismiss();
		}
		if (mShowInviteDialog != null) {
			mShowInviteDialog.dismiss();
		}

		Log.i("IBIBO-BELRATO", "BELRATO DESTROY");

		if (isSwitchClicked) {
			for (int nI = 1; nI < mUsersLayoutArr.length; nI++) {
				toggleUserFromTable(mUsersLayoutArr[nI], false);
			}
		}

		else {
			Log.e("Method Call", "CleanUpGoing to Disconnect");
			if (mSFSClient != null) {
				printMethodName("cleanup client not null");
				new Thread() {
					public void run() {
						try {
							mSFSClient.disconnect();
						} catch (Exception e) {
						}

						try {
							mSFSClient.removeEventListener("onConnection",
									BelratoGame.this);
							mSFSClient.removeEventListener("onConnectionLost",
									BelratoGame.this);
							mSFSClient.removeEventListener("onLogin",
									BelratoGame.this);
							mSFSClient.removeEventListener("onRoomListUpdate",
									BelratoGame.this);
							mSFSClient.removeEventListener("onJoinRoom",
									BelratoGame.this);
							mSFSClient.removeEventListener("onUserEnterRoom",
									BelratoGame.this);
							mSFSClient.removeEventListener("onUserLeaveRoom",
									BelratoGame.this);
							mSFSClient.removeEventListener("onRoomLeft",
									BelratoGame.this);
							mSFSClient.removeEventListener("onExtensionResponse",
									BelratoGame.this);
							mSFSClient.removeEventListener("onPublicMessage",
									BelratoGame.this);
							mSFSClient.removeEventListener("onJoinRoomError",
									BelratoGame.this);

						} catch (Exception e) {

						}
						mSFSClient = null; // remove references
					}
				}.start();
			}

			mRoom = null;

			// release wake lock
			if (wakeLockVar.isHeld()) {
				wakeLockVar.release();
			}
			mSoundManager.cleanup();

			if (myUserDetails != null) {
				if (myUserDetails.getUserScore() > -1) {
					UserDetailObject user = UserDetailObject.getInstance(this);
					user.setUserCash(myUserDetails.getUserScore());
					user.save(this);
				}
			}
			myUserDetails = null;
			belratoClubDetails = null;
			System.gc();
			finish();
		}
	}

	/**
	 * Opens the in-app purchase screen
	 * 
	 * @param v
	 */

	public void buyTpCashClicked(View v) {
		printMethodName("buyTpCashClicked");
		Intent i = new Intent(this, InAppActivity.class);
		startActivityForResult(i, 1);
		hideDrawer();
		zoomCardHide();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		printMethodName("onActivityResult");
		
		if (requestCode == 1) {
			if(resultCode == 100){
			    guestFBLogin();
			} else if(resultCode == 101){
				guestWeChatLogin();
			}
		}
	}

	public void raiseButtonClicked(View v) {
		printMethodName("raiseButtonClicked");
		if ((belratoClubDetails.getMaxBetLimit() != -1
				&& (belratoClubDetails.getMaxBetLimit() == -1 || ( myUserDetails
						.getMyBetAmount() * 2 > belratoClubDetails
						.getMaxBetLimit() ) ) )
				|| myUserDetails.getMyBetAmount() * 2 >= myUserDetails
						.getUserScore()) {
			if (belratoClubDetails.getMaxBetLimit() != -1
					&& belratoClubDetails.getMaxBetLimit() < myUserDetails
							.getUserScore()) {
				myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
				findViewById(R.id.btn_unraise).setEnabled(false);
				Context context = getApplicationContext();
				CharSequence text = getString(R.string.max_bet_reached);
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			} else {
				findViewById(R.id.btn_unraise).setEnabled(false);
				Context context = getApplicationContext();
				CharSequence text = getString(R.string.low_tp_cash_2);
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		} else {
			myUserDetails.setMyBetAmount(myUserDetails.getMyBetAmount() * 2);
			findViewById(R.id.btn_unraise).setEnabled(true);
		}

		findViewById(R.id.btn_raise).setEnabled(false);
		((TextView)findViewById(R.id.txt_bet_amt)).setText(""+myUserDetails.getMyBetAmount());


	}

	public void unRaiseButtonClicked(View v) {
		printMethodName("unRaiseButtonClicked");
		findViewById(R.id.btn_unraise).setEnabled(false);
		findViewById(R.id.btn_raise).setEnabled(true);
		myUserDetails.setMyBetAmount(myUserDetails.getMyBetAmount() / 2);
		((TextView)findViewById(R.id.txt_bet_amt)).setText(""+myUserDetails.getMyBetAmount());

	}

	public void packButtonClicked(View v) {
		printMethodName("packButtonClicked");
		change_timer_count(0);
		packMessage();
		mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(
				View.GONE);
	}

	/**
	 * Disable all ui button if it's my turn and pack or other event happns when
	 * it's turn to some other user
	 */
	private void disableMyButtons() {
		printMethodName("disableMyButtons");
		findViewById(R.id.bottom_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_chaal).setEnabled(false);
		findViewById(R.id.btn_raise).setEnabled(false);
		findViewById(R.id.btn_unraise).setEnabled(false);
		findViewById(R.id.btn_sideshow).setEnabled(false);
		findViewById(R.id.btn_pack).setEnabled(false);
		mUsersLayoutArr[0].findViewById(R.id.txt_user_name)
				.setVisibility(View.INVISIBLE);

		findViewById(R.id.table_info).setVisibility(View.VISIBLE);

	}
	
	private void fillTableInfo() {

		printMethodName("fillTableInfo");
		
		((TextView) findViewById(R.id.txt_info_bet)).setText(getString(R.string.table_info_boot)
				+ belratoClubDetails.getEntryAmount());
		((TextView) findViewById(R.id.txt_info_pot_limit)).setText(getString(R.string.table_info_pot_limit)
				+ belratoClubDetails.getMaxPotAmount());
		((TextView) findViewById(R.id.txt_info_max_bet)).setText(getString(R.string.table_info_max_bet)
				+ belratoClubDetails.getMaxBetLimit());
	}
}
