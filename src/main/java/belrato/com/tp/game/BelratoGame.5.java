package belrato.com.tp.game;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SFSEvent;
import java.util.Random;
import belrato.com.tp.LoginPromptFBWeChatDialog;
import belrato.com.tp.R;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.views.PieChartImageView;

public class BelratoGame extends FragmentActivity implements ISFSEventListener,
		LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface {

	static RAbuseTimer rAbuseTimeCounter;
	static Timer turnTimeCounter;
	private Random randomGenerator;

	private int unpackedUser1, unpackedUser2, unpackedUserId1, unpackedUserId2;

	private int highlightNextTurn;
	private View mCurrentTurnUser;
	private View[] mUsersLayoutArr;

	private MyUserDetails myUserDetails = new MyUserDetails();
	private BelratoClubDetails belratoClubDetails = new BelratoClubDetails();
	/**
	 * Static, and holds exactly five other players. The loops call getUserId on every slot, so
	 * each slot must be non-null.
	 */
	private static UserListInRoom[] userListInCurrentRoom = new UserListInRoom[5];

	private SoundManager mSoundManager;
	private ibiboBelraTo ibiboBelraToObj;

	private ImageView addingChipForBet;

	private Dialog mShowInviteDialog;
	
	private void actionOnWait(SFSEvent event) {
		printMethodName("actionOnWait");
		// A player told to wait sits out the round and is treated as packed.
		myUserDetails.setPackedCards(true);
		showNotification(getString(R.string.sfs_wait_next_round));
		((TextView) findViewById(R.id.txt_cash_in_hand))
		.setText("" + myUserDetails.getUserScore());
		// Entries are "userId&status" joined by '#', e.g. "12&Playing#34&Blind". An empty value
		// splits to one empty entry, whose parse fails and is skipped.
		String[] usersPlaying = ibiboBelraToObj.returnVariableString.get(
				"usersPlaying").split("#");
		String[] userStatus;
		int i, j;
		for (i = 0; i < usersPlaying.length; i++) {
			userStatus = usersPlaying[i].split("&");
			try {
				if (Integer.parseInt(userStatus[0]) == myUserDetails
						.getUserId()) {
					((TextView) mUsersLayoutArr[0]
							.findViewById(R.id.txt_user_status))
							.setText(userStatus[1]);
				} else {
					for (j = 0; j < 5; j++) {
						if (userListInCurrentRoom[j].getUserId() == Integer
								.parseInt(userStatus[0])) {
							((TextView) mUsersLayoutArr[userListInCurrentRoom[j]
									.getRelativeSeatId()]
									.findViewById(R.id.txt_user_status))
									.setText(userStatus[1]);
							userListInCurrentRoom[j].setPackedCards(false);
							break;
						}
					}
				}
			} catch (NumberFormatException e) {
				// Only a bad id skips its entry; the rest of the list is still applied.
				e.printStackTrace();
			}
		}
		String[] usersWaiting = ibiboBelraToObj.returnVariableString.get(
				"usersWaiting").split("#");
		for (i = 0; i < usersWaiting.length; i++) {
			userStatus = usersWaiting[i].split("&");
			try {
				if (Integer.parseInt(userStatus[0]) == myUserDetails
						.getUserId()) {
					((TextView) mUsersLayoutArr[0]
							.findViewById(R.id.txt_user_status))
							.setText(userStatus[1]);
					// A waiting local player is no longer counted as in the game.
					myUserDetails.setInGamePlayingFalse();
				} else {
					for (j = 0; j < 5; j++) {
						if (userListInCurrentRoom[j].getUserId() == Integer
								.parseInt(userStatus[0])) {
							((TextView) mUsersLayoutArr[userListInCurrentRoom[j]
									.getRelativeSeatId()]
									.findViewById(R.id.txt_user_status))
									.setText(userStatus[1]);
							// Waiting players are marked packed, so possibilityForShow does not
							// count them.
							userListInCurrentRoom[j].setPackedCards(true);
							break;
						}
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString
				.get("nextTurn")));
		// Converts the server's turn value to a relative seat, where 0 is the local player.
		highlightNextTurn = myUserDetails
				.getRelativeSeatToHighLight(belratoClubDetails
						.getNextTurn());
		belratoClubDetails.setStakes(Long
				.parseLong(ibiboBelraToObj.returnVariableString
						.get("tableStakes")));
		setPotValue();
		highlightNextTurn();
	}

	private void actionOnRAbuse(SFSEvent event) {
		printMethodName("actionOnRAbuse");
		int packedUser = Integer
				.parseInt(ibiboBelraToObj.returnVariableString.get("userId"));
		setUserStatusOnUI(packedUser,
				getString(R.string.player_status_timeup));
		if (myUserDetails.getUserId() == packedUser) {
			myUserDetails.setPackedCards(true);
		} else {
			for (int i = 0; i < 5; i++) {
				if (userListInCurrentRoom[i].getUserId() == packedUser) {
					userListInCurrentRoom[i].setPackedCards(true);
				}
			}
		}
		// A show becomes possible once exactly two players remain unpacked.
		if (Integer.parseInt(ibiboBelraToObj.returnVariableString
				.get("unpacked")) == 2) {
			possibilityForShow();
			belratoClubDetails.setShow(true);
		}
	}

	private void actionOnMove(SFSEvent event) {
		printMethodName("actionOnMove");
		String notifText = getCurrentNotificationText();
		if (getString(R.string.network_sync_lost).equals(notifText)) {
			hideNotification();
		}
		zoomCardHide();
		belratoClubDetails.setLastBetAmount(Long
				.parseLong(ibiboBelraToObj.returnVariableString
						.get("previousBet")));
		// Must run before highlightNextTurn is reassigned below: the seat that just bet is the one
		// highlighted for the previous turn.
		belratoClubDetails.setLastTurn(highlightNextTurn);
		showChipAnimation(belratoClubDetails.getLastTurn());
		// The pot is kept as a running sum here, while actionOnWait replaces it with the server's
		// tableStakes.
		belratoClubDetails.setStakes(belratoClubDetails.getStakes()
				+ belratoClubDetails.getLastBetAmount());
		setPotValue();
		// The bet is betAmount times the blindStatus multiplier, capped at the table limit. For
		// example, 50 × 2 = 100; with a limit of 80 the bet becomes 80.
		if ((Long.parseLong(ibiboBelraToObj.returnVariableString
				.get("betAmount")) * Integer
				.parseInt(ibiboBelraToObj.returnVariableString
						.get("blindStatus"))) <= belratoClubDetails
				.getMaxBetLimit()) {
			myUserDetails
					.setMyBetAmount(Long
							.parseLong(ibiboBelraToObj.returnVariableString
									.get("betAmount"))
							* Integer
									.parseInt(ibiboBelraToObj.returnVariableString
											.get("blindStatus")));
		} else {
			myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
		}
		belratoClubDetails.setNextTurn(Integer
				.parseInt(ibiboBelraToObj.returnVariableString
						.get("nextTurn")));
		highlightNextTurn = myUserDetails
				.getRelativeSeatToHighLight(belratoClubDetails
						.getNextTurn());
		if (highlightNextTurn == 0) {
			((TextView) findViewById(R.id.txt_bet_amt)).setText("Rs. "
					+ myUserDetails.getMyBetAmount());
		}
		// This capitalises the move type, e.g. "chaal" with a last bet of 100 shows "Chaal Rs.
		// 100".
		setUserStatusOnUI(
				Integer.parseInt(ibiboBelraToObj.returnVariableString
						.get("userId")),
				(ibiboBelraToObj.returnVariableString
						.get("type")
						.substring(0, 1)
						.toUpperCase()
						+ ibiboBelraToObj.returnVariableString
								.get("type").substring(1).toLowerCase()
						+ " Rs. " + belratoClubDetails.getLastBetAmount()));
		highlightNextTurn();
	}

	private void actionOnPack(SFSEvent event) {
		printMethodName("actionOnPack");
		setPotValue();
		long tempLong = Long
				.parseLong(ibiboBelraToObj.returnVariableString
						.get("betAmount"));
		if ((tempLong * Integer
				.parseInt(ibiboBelraToObj.returnVariableString
						.get("blindStatus"))) <= belratoClubDetails
				.getMaxBetLimit()) {
			myUserDetails
					.setMyBetAmount(Long
							.parseLong(ibiboBelraToObj.returnVariableString
									.get("betAmount"))
							* Integer
									.parseInt(ibiboBelraToObj.returnVariableString
											.get("blindStatus")));
		} else {
			myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
		}
		belratoClubDetails.setNextTurn(Integer
				.parseInt(ibiboBelraToObj.returnVariableString
						.get("nextTurn")));
		highlightNextTurn = myUserDetails
				.getRelativeSeatToHighLight(belratoClubDetails
						.getNextTurn());
		if (highlightNextTurn == 0) {
			((TextView) findViewById(R.id.txt_bet_amt)).setText(""
					+ myUserDetails.getMyBetAmount());
		}
		setUserStatusOnUI(
				Integer.parseInt(ibiboBelraToObj.returnVariableString
						.get("userId")),
				getString(R.string.player_status_packd));
		// When the local player packs, the switch-cards button is hidden as well.
		packingOtherUsers(Integer
				.parseInt(ibiboBelraToObj.returnVariableString
						.get("userId")));
		if (Integer.parseInt(ibiboBelraToObj.returnVariableString
				.get("unpacked")) == 2) {
			possibilityForShow();
			belratoClubDetails.setShow(true);
		}
		highlightNextTurn();
	}

	private void setUserStatusOnUI(int tempUserId, String tempStatus) {
		printMethodName("setUserStatusOnUI");
		for (int itr = 0; itr < 5; itr++) {
			// Only seats 1 to 5 are written; seat 0, the local player, is never updated here.
			if (userListInCurrentRoom[itr].getUserId() == tempUserId
					&& userListInCurrentRoom[itr].getRelativeSeatId() >= 1
					&& userListInCurrentRoom[itr].getRelativeSeatId() <= 5) {
				((TextView) mUsersLayoutArr[userListInCurrentRoom[itr]
						.getRelativeSeatId()]
						.findViewById(R.id.txt_user_status)).setText(tempStatus);
			}
		}
	}

	private void highlightNextTurn() {
		printMethodName("highlightNextTurn");
		// The Runnable reads the highlightNextTurn field when it runs, not when it is posted, so a
		// later event that changes it first decides which seat is shown.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mShowInviteDialog != null && mShowInviteDialog.isShowing()) {
					mShowInviteDialog.dismiss();
				}
				for (int i = 0; i < 5; i++) {
					if (userListInCurrentRoom[i].getRelativeSeatId() == highlightNextTurn) {
						// Whoever gets the turn is treated as still in the hand.
						userListInCurrentRoom[i].setPackedCards(false);
					}
				}
				if (myUserDetails.getInGamePlaying()) {
					hideNotification();
				}
				myUserDetails.setMyTurnFalse();

				// This redraws the previous player's arc as full before the highlight moves on.
				if (mCurrentTurnUser != null) {
					((PieChartImageView) mCurrentTurnUser.findViewById(
							R.id.img_user_pic)).addBorderArc(0, 100);
				}

				// Both timers are static; cancelling them keeps only one turn countdown running.
				if (turnTimeCounter != null) {
					turnTimeCounter.cancel();
				}
				if (rAbuseTimeCounter != null) {
					rAbuseTimeCounter.cancel();
				}
				// A side show may be requested again on each new turn.
				myUserDetails.setSideShowSent(false);

				mCurrentTurnUser = mUsersLayoutArr[highlightNextTurn];
				// The chance timer is in seconds; e.g. 30 gives 30000 ms, ticking every 100 ms.
				turnTimeCounter = new Timer(
						belratoClubDetails.getChanceTimer() * 1000, 100);

				((TextView) mUsersLayoutArr[highlightNextTurn]
						.findViewById(R.id.txt_user_status))
						.setText(getString(R.string.player_status_playing));
				if (highlightNextTurn == 0) {
					myUserDetails.setPackedCards(false);
					// The comparison is strict, so a score of 100 with a bet of 100 shows the
					// low-cash dialog and packs.
					if (myUserDetails.getUserScore() > myUserDetails
							.getMyBetAmount()) {
						mSoundManager.playSound(4);
						((TextView) findViewById(R.id.txt_bet_amt))
								.setText(myUserDetails.getMyBetAmount() + "");
						mSoundManager.vibrate(300);
						((TextView) mUsersLayoutArr[0]
								.findViewById(R.id.txt_user_status))
								.setText(getString(R.string.player_status_playing));
						myUserDetails.setMyTurnTrue();
						enableMyButtons();

						turnTimeCounter.start();
						hideChatWindow();
						hideDrawer();
						hideSticker();
						zoomCardHide();
					} else {
						DialogUtils
								.getDialog(
										BelratoGame.this,
										getString(R.string.low_tp_cash),
										null,
										(getString(R.string.cancel)),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												buyTpCashClicked(null);
											}
										}, null);
						// Packing happens at once, whatever the player picks in the dialog.
						packMessage();
					}
				} else {
					// Other players' countdowns run for display only; the local countdown starts
					// after the buttons are enabled.
					turnTimeCounter.start();
				}
			}
		});
	}

	public void packingOtherUsers(int tempId) {
		printMethodName("packingOtherUsers");
		if (myUserDetails.getUserId() == tempId) {
			myUserDetails.setPackedCards(true);
			mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards)
					.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < 5; i++) {
				if (userListInCurrentRoom[i].getUserId() == tempId) {
					userListInCurrentRoom[i].setPackedCards(true);
				}
			}
		}

	}

	/**
	 * Only fills a slot that still holds -1 when the local player has packed; nothing here resets
	 * the slots, so the caller must set both to -1 first. The value 6 marks the local player,
	 * because 0 to 4 are list indices.
	 */
	public void possibilityForShow() {
		printMethodName("possibilityForShow");
		int i;
		belratoClubDetails.showPossible = true;
		if (!myUserDetails.getPackedCards()) {
			unpackedUser1 = 6;
			unpackedUserId1 = myUserDetails.getUserId();
			for (i = 0; i < 5; i++) {
				if (!userListInCurrentRoom[i].getPackedCards()) {
					unpackedUser2 = i;
					unpackedUserId2 = userListInCurrentRoom[i].getUserId();
					break;
				}
			}
		} else {
			for (i = 0; i < 5; i++) {
				if (!userListInCurrentRoom[i].getPackedCards()) {
					if (unpackedUser1 == -1) {
						unpackedUser1 = i;
						unpackedUserId1 = userListInCurrentRoom[i].getUserId();
					} else {
						if (unpackedUser2 == -1) {
							unpackedUser2 = i;
							unpackedUserId2 = userListInCurrentRoom[i]
									.getUserId();
						}
					}

				}
			}
		}

	}

	public void actionOnUpdateTurns(SFSEvent event) {
		printMethodName("actionOnUpdateTurns");
		resetUI();
		setPotValue();
		// -1 means no new bet amount, and the current one is kept.
		if (Long.parseLong(ibiboBelraToObj.returnVariableString
				.get("betAmount")) != -1) {
			if ((Long.parseLong(ibiboBelraToObj.returnVariableString
					.get("betAmount")) * Integer
					.parseInt(ibiboBelraToObj.returnVariableString
							.get("blindStatus"))) <= belratoClubDetails
					.getMaxBetLimit()) {
				myUserDetails
						.setMyBetAmount(Long
								.parseLong(ibiboBelraToObj.returnVariableString
										.get("betAmount"))
								* Integer
										.parseInt(ibiboBelraToObj.returnVariableString
												.get("blindStatus")));
			} else {
				myUserDetails.setMyBetAmount(belratoClubDetails
						.getMaxBetLimit());
			}
		}
		if (Integer.parseInt(ibiboBelraToObj.returnVariableString
				.get("unpacked")) == 2) {
			possibilityForShow();
			belratoClubDetails.setShow(true);
		}
		// -1 means no player's turn is highlighted.
		if (Integer.parseInt(ibiboBelraToObj.returnVariableString
				.get("nextTurn")) != -1) {
			belratoClubDetails.setNextTurn(Integer
					.parseInt(ibiboBelraToObj.returnVariableString
							.get("nextTurn")));
			highlightNextTurn = myUserDetails
					.getRelativeSeatToHighLight(belratoClubDetails
							.getNextTurn());
			if (highlightNextTurn == 0) {
				((TextView) findViewById(R.id.txt_bet_amt)).setText("Rs. "
						+ myUserDetails.getMyBetAmount());
			}
			highlightNextTurn();
		}
	}

	// Animates a chip from the player's seat towards the pot.
	private void showChipAnimation(int relativeIndex) {
		printMethodName("showChipAnimation");
		if ( relativeIndex >= 0 && relativeIndex <= 6) {
			View v = findViewById(R.id.txt_pot_value);
			int[] loc = new int[2];
			v.getLocationOnScreen(loc);

			// The target is the pot centre shifted by +25 to -24 px horizontally and 15 to 44 px
			// above the pot, so chips land in a spread.
			int finalCenterX = loc[0] + v.getWidth() / 2 + 25
					- randomGenerator.nextInt(50);
			int finalCenterY = loc[1] - 15 - randomGenerator.nextInt(30);

			int startX = mUsersLayoutArr[relativeIndex].getLeft()
					+ mUsersLayoutArr[relativeIndex].getWidth() / 2;
			int startY = mUsersLayoutArr[relativeIndex].getTop()
					+ mUsersLayoutArr[relativeIndex].getHeight() / 2;

			TranslateAnimation animationTranslate = new TranslateAnimation(0, finalCenterX - startX, 0, finalCenterY - startY);
			animationTranslate.setDuration(700);

			int chipDrawableIdToShow = oneOfFour();
			addingChipForBet = new ImageView(this);
			addingChipForBet.setImageResource(chipDrawableIdToShow);
			addingChipForBet.setVisibility(View.VISIBLE);
			// Padding places the chip at the seat centre inside the animation layout.
			addingChipForBet.setPadding(startX, startY, 0, 0);
			addingChipForBet.setAdjustViewBounds(true);

			((RelativeLayout) findViewById(R.id.animation_layout))
					.addView(addingChipForBet);

			// The chip stays at the pot after the animation; chips pile up in animation_layout
			// until the winner animation clears them.
			animationTranslate.setFillAfter(true);
			animationTranslate.reset();
			addingChipForBet.clearAnimation();
			mSoundManager.playSound(3);
			addingChipForBet.startAnimation(animationTranslate);
		}
	}

	private void showChipAnimationForWinner(final View winner) {
		printMethodName("showChipAnimationForWinner");
		final RelativeLayout animationLayout = (RelativeLayout) findViewById(R.id.animation_layout);
		// Skips the animation when no bet chips are on the table.
		if (animationLayout.getChildCount() > 0) {

			int[] loc = new int[2];
			winner.getLocationOnScreen(loc);

			int finalCenterX = loc[0] + winner.getWidth() / 2;
			int finalCenterY = loc[1] + winner.getHeight() / 2;

			View v = findViewById(R.id.txt_pot_value);
			int[] locChip = new int[2];
			v.getLocationOnScreen(locChip);

			int startX = locChip[0] + v.getWidth() / 2;
			// The same -15 offset as the chip drop, so the pile starts where the chips landed.
			int startY = locChip[1] - 15;

			TranslateAnimation animationTranslate = new TranslateAnimation(0, finalCenterX
					- startX, 0, finalCenterY - startY);
			animationTranslate.setDuration(1300);

			animationTranslate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animationLayout.removeAllViews();
				}
			});

			animationTranslate.reset();
			mSoundManager.playSound(3);
			// Moves the whole layout, so every chip travels to the winner together and is removed
			// when the animation ends.
			animationLayout.startAnimation(animationTranslate);
		}
	}
}
