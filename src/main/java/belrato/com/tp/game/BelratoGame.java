package belrato.com.tp.game;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SmartFoxClient;
import it.gotoandplay.smartfoxclient.data.Room;
import it.gotoandplay.smartfoxclient.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import belrato.com.tp.LoginPromptFBWeChatDialog;
import belrato.com.tp.R;
import belrato.com.tp.utils.AnalyticHelper;
import belrato.com.tp.utils.ParseUtils;
import belrato.com.tp.utils.RequestQueueProvider;
import belrato.com.tp.utils.Utils;

public class BelratoGame extends FragmentActivity implements ISFSEventListener,
		LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface {

	/**
	 * When it runs out, the pending report is sent for the player whose turn it is.
	 */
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

	ImageLoader mImageLoader; // To load the image

	private SoundManager mSoundManager;

	private ibiboBelraTo ibiboBelraToObj;
	static public final String GAME_HELP = "GAME_HELP";
	public static final String I = "GAME-BELRATO";
	public static final String IS_QUICK_PLAY = "SFS_QUICK_PLAY";
	public static final String IS_VIP = "IS_VIP_GAME";
	private static final String RATEUS_CREDIT_URL = "http://tp-server.example/BelraTo/TPRateUs.php";

	private SmartFoxClient mSFSClient;
	private String mUserId;
	private String mPassword;
	private String mSFSZoneName;
	private Room mRoom;
	private PowerManager.WakeLock wakeLockVar = null;
	private MyUserDetails myUserDetails = new MyUserDetails();
	private BelratoClubDetails belratoClubDetails = new BelratoClubDetails();
	static private UserListInRoom[] userListInCurrentRoom = new UserListInRoom[5];

	public final String EXTENSION_NAME = new String("ZoneManager2");
	private int timer_hit_count = 0;
	static RAbuseTimer rAbuseTimeCounter;
	static Timer turnTimeCounter;
	static WaitForNextGameTimer finalShowTimer;
	private Random random;
	private Random randomGenerator;
	private final int reset = 0;
	private final int increment = 1;
	private boolean mIsQuickPlay = false;
	private int defaultConigRoom = 147;

	private boolean jFailReceived = false;

	private int highlightNextTurn;

	private int unpackedUser1 = -1, unpackedUser2 = -1;
	private int unpackedUserId1 = -1, unpackedUserId2 = -1;
	private static int showCardsUserId1, showCardsUserId2;
	private boolean userForcedShow = false;

	private String SFS_SERVER;
	private NetworkImageView tableNetwork;
	private ImageView table;
	private ImageView addingChipForBet;
	private boolean isSwitch;

	private View mUsersLayoutArr[] = new View[6];
	private View mCurrentTurnUser = null;

	public final int INVITE_FOR_SHOWCARDS = 0;
	public final int ACCEPT_SHOWCARDS = 1;
	public final int REJECT_SHOWCARDS = 2;

	private Dialog mShowDialog = null;
	private Dialog mTerminationDialog = null;
	private Dialog mShowInviteDialog = null;
	private Dialog mProgressDialog = null;

	private List<View> chatBubbleViews = new ArrayList<>();
	private String[] notificationArray = new String[] {
			" Hey! It's your turn now. Tap to play!",
			"Your friends are waiting for your turn. Play Now!",
			"Hurry! Time is running out. Play your turn now!",
			"It's your turn! Tap to go back into the Live game.",
			"Your friends are waiting for you. Join them back now!" };

	// Removes a chat bubble view (passed as msg.obj) from the sticker frame
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View v = (View) msg.obj;
			try {
				ViewGroup vg = (FrameLayout) findViewById(R.id.stickerFrame);
				vg.removeView(v);
			} catch (Exception e) {
				;// do nothing
			}
			if (v != null) {
				chatBubbleViews.remove(v);
			}
		}
	};

	private boolean isSwitchClicked = false;
	private Toast toast = null;

	Animation.AnimationListener finalAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			mSoundManager.playSound(3);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.animation_layout).setVisibility(View.INVISIBLE);
		}
	};

	int[] gifs = new int[] { R.raw.gif01, R.raw.gif02, R.raw.gif03,
			R.raw.gif04, R.raw.gif05, R.raw.gif06, R.raw.gif07, R.raw.gif08,
			R.raw.gif09, R.raw.gif10, R.raw.gif11, R.raw.gif12, R.raw.gif13,
			R.raw.gif14 };
	String[] stickerMessage = new String[] { "[Manne Ni Bera]",
			"[Ki Karra Se]", "[Ib ke hora]", "[Ghanna Angrej Sey]",
			"[Thappad Dek]", "[Aur Tau]", "[Bapp Baap Hoa]", "[Deki Ja a gi]",
			"[O bette]", "[Nyu Dhar Duga]", "[Re Bawle]",
			"[Sab Raaji khusse?]", "[Bhunda Sai]", "[Lath gad diya bhai]" };
	HashMap<String, Integer> hashMap = new HashMap<>();

	public static final String TABLE_MAT = "TABLE_MAT";
	public static final String TABLE_NAME = "TABLE_NAME";
	public static final String SFS_USER_ID = "SFS_USER_ID";
	public static final String SFS_PASSWORD = "SFS_PASSWORD";
	public static final String SFS_ZONE_NAME = "SFS_ZONE_NAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		printMethodName("onCreate");
		Utils.setLanguage(this);
		Log.d("ROTATE", "On Create Start Belrato Game " + this);
		mImageLoader = RequestQueueProvider.getInstance(this).getImageLoader();

		setContentView(R.layout.activity_game);

		random = new Random();

		table = (ImageView) findViewById(R.id.table_img);
		tableNetwork = (NetworkImageView) findViewById(R.id.table_img_net);

		// Populate all the necessary views
		mUsersLayoutArr[0] = findViewById(R.id.user_0);
		mUsersLayoutArr[1] = findViewById(R.id.user_1);
		mUsersLayoutArr[2] = findViewById(R.id.user_2);
		mUsersLayoutArr[3] = findViewById(R.id.user_3);
		mUsersLayoutArr[4] = findViewById(R.id.user_4);
		mUsersLayoutArr[5] = findViewById(R.id.user_5);

		View.OnClickListener inviteClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a vacant seat does nothing
			}
		};
		// Keep my own seat invisible
		mUsersLayoutArr[0].setVisibility(View.INVISIBLE);

		for (int i = 1; i < mUsersLayoutArr.length; i++) {
			toggleUserFromTable(mUsersLayoutArr[i], false);
			mUsersLayoutArr[i].findViewById(R.id.view_vacant_seat)
					.setOnClickListener(inviteClickListener);
		}

		initChatWindow();
		initilizeSticker();

		findViewById(R.id.btn_chat).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AnalyticHelper.getInstance().trackScreen(
								BelratoGame.this, "CHAT");
						findViewById(R.id.chat_window).setVisibility(
								View.VISIBLE);
						findViewById(R.id.chat_window).bringToFront();
						ViewGroup vg = (FrameLayout) findViewById(R.id.stickerFrame);
						for (View bubble : chatBubbleViews) {
							try {
								vg.removeView(bubble);
							} catch (Exception e) {
								;// do nothing
							}
						}
					}
				});

		mUserId = getIntent().getStringExtra(SFS_USER_ID);
		mPassword = getIntent().getStringExtra(SFS_PASSWORD);
		mSFSZoneName = getIntent().getStringExtra(SFS_ZONE_NAME);
		SFS_SERVER = "Kathmandu";
		mIsQuickPlay = getIntent().getBooleanExtra(IS_QUICK_PLAY, false);

		boolean isVip = getIntent().getBooleanExtra(IS_VIP, false);
		if (isVip) {
			((ImageView) findViewById(R.id.table_img))
					.setImageResource(R.drawable.table_vip);
		}

		preSetup();

		showProgressDialog(getString(R.string.server_connect_wait_title),
				getString(R.string.server_connect_wait_msg));
		connectToServer();
		ParseUtils.subscribeForChannel(this, ParseUtils.Channel.GAME_PLAYER);
		disableMyButtons();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AnalyticHelper.getInstance().trackScreen(this, "GAME");
		Log.d("ROTATE", "On Create end Belrato Game " + this);

		/** switch cards *******/
		Button switchCard = (Button) findViewById(R.id.btn_switch_cards);
		switchCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchCardsButtonClicked();
			}
		});
	}

	private void toggleUserFromTable(View v, boolean show) {
		printMethodName("toggleUserFromTable");
		if (show) {
			v.findViewById(R.id.view_vacant_seat).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.cards_small).setVisibility(View.VISIBLE);
			v.findViewById(R.id.user_inner_layout).setVisibility(View.VISIBLE);

		} else {
			v.findViewById(R.id.view_vacant_seat).setVisibility(View.VISIBLE);
			v.findViewById(R.id.cards_small).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.user_inner_layout).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		printMethodName("onWindowFocusChanged");
		for (int i = 1; i < 6; i++) {
			View v = mUsersLayoutArr[i];
			View userInnerLayout = v.findViewById(R.id.user_inner_layout);
			int userInnerLayoutHeight = userInnerLayout.getHeight();
			View smallCardsView = v.findViewById(R.id.cards_small);
			int cardsHeight = smallCardsView.getHeight();
			int cardsWidth = smallCardsView.getWidth();

			int x = 0;
			int y = userInnerLayout.getTop()
					+ (userInnerLayoutHeight / 2 - cardsHeight / 2);
			switch (i) {
			case 1:
				x = v.findViewById(R.id.user_inner_layout).getRight()
						- Utils.dpToPx(this, 18);
				break;

			case 2:
			case 3:
				x = v.findViewById(R.id.user_inner_layout).getRight()
						- Utils.dpToPx(this, 18);
				break;

			case 4:
				x = v.findViewById(R.id.user_inner_layout).getLeft()
						- cardsWidth + Utils.dpToPx(this, 18);
				break;

			case 5:
				x = v.findViewById(R.id.user_inner_layout).getLeft()
						- cardsWidth + Utils.dpToPx(this, 18);
				break;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				v.findViewById(R.id.cards_small).setX(x);
				v.findViewById(R.id.cards_small).setY(y);
			} else {
				if (getResources().getDisplayMetrics().densityDpi != DisplayMetrics.DENSITY_LOW) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = x;
					params.topMargin = y;
					v.findViewById(R.id.cards_small)
							.setLayoutParams(params);
				}
			}
		
		}
	}

	private void preSetup() {
		printMethodName("preSetup");
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLockVar = pManager.newWakeLock(0x00000006, "BELRATO");
		ibiboBelraToObj = ibiboBelraTo.getObjectInstance();
		mSoundManager = SoundManager.getInstance(this);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		randomGenerator = new Random();

		String tableName = getIntent().getStringExtra(TABLE_NAME);

		if (tableName != null) {
			findViewById(R.id.txt_table_name).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_table_name)).setText(tableName);
		} else {
			findViewById(R.id.txt_table_name).setVisibility(View.INVISIBLE);
		}

		setupSFS();
	}

	private void setupSFS() {
		printMethodName("setupSFS");
		mSFSClient = new SmartFoxClient(true);

		mSFSClient.addEventListener("onConnection", this);
		mSFSClient.addEventListener("onConnectionLost", this);
		mSFSClient.addEventListener("onLogin", this);
		mSFSClient.addEventListener("onRoomListUpdate", this);
		mSFSClient.addEventListener("onJoinRoom", this);
		mSFSClient.addEventListener("onUserEnterRoom", this);
		mSFSClient.addEventListener("onUserLeaveRoom", this);
		mSFSClient.addEventListener("onRoomLeft", this);
		mSFSClient.addEventListener("onExtensionResponse", this);
		mSFSClient.addEventListener("onPublicMessage", this);
		mSFSClient.addEventListener("onJoinRoomError", this);

	}

	public void seeCardsButtonClicked(View v) {
		printMethodName("seeCardsButtonClicked");
		myUserDetails.setCardSeen();
		// Show cards to myself
		String[] cardArrayTemp = myUserDetails.getCardSeriesImage().split("#");

		setSeenCards(cardArrayTemp);
		// Double the bet amount, capped at the max bet limit if one is set
		if (belratoClubDetails.getMaxBetLimit() == -1
				|| (belratoClubDetails.getMaxBetLimit() != -1 && myUserDetails
						.getMyBetAmount() * 2 <= belratoClubDetails
						.getMaxBetLimit())) {
			myUserDetails.setMyBetAmount(myUserDetails.getMyBetAmount() * 2);
		} else {
			myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
		}
		
		//Enabling Sideshow button
		if(myUserDetails.getMyTurn())
			findViewById(R.id.btn_sideshow).setEnabled(true);
			
		// Next time bet buttons will have changed value
		((ImageButton) findViewById(R.id.btn_chaal))
				.setImageResource(R.drawable.button_chaal);
		
		//Changing Status of user who clicked the see cards button
		((TextView) mUsersLayoutArr[0].findViewById(R.id.txt_user_status))
				.setText(getString(R.string.player_status_cards_seen));
		//Showing Current bet value
		((TextView) findViewById(R.id.txt_bet_amt)).setText(""
				+ myUserDetails.getMyBetAmount());
		SFSObject mSFSObject = new SFSObject();
		mSFSClient.sendXtMessage(EXTENSION_NAME, "seen", mSFSObject,
				myUserDetails.getMyCurrentRoomId());

	}

	public void switchCardsButtonClicked() {
		mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(
				View.GONE);
		SFSObject mSFSObject = new SFSObject();
		// Add some params to the object
		mSFSObject.put("type", "xml");
		String localEncryptionKey1 = ibiboBelraToObj.returnVariableString
				.get("ranks")
				+ ibiboBelraToObj.returnVariableString.get("suits")
				+ "#"
				+ Integer.toString(myUserDetails.getUserId());

		String localEncryptionKey2 = Utils.getMD5(localEncryptionKey1);

		mSFSObject.put("msg", localEncryptionKey2);
		mSFSObject.put("roomId", myUserDetails.getUserId());
		mSFSObject.put(
				"uCards",
				ibiboBelraToObj.returnVariableString.get("ranks")
						+ ibiboBelraToObj.returnVariableString.get("suits"));

		isSwitch = true;

		mSFSClient.sendXtMessage(EXTENSION_NAME, "switch", mSFSObject,
				myUserDetails.getMyCurrentRoomId());

	}

	private void setSwitchCards(String[] cardNumbers) {

		mUsersLayoutArr[0].findViewById(R.id.btn_see_cards).setVisibility(
				View.GONE);
		(mUsersLayoutArr[0].findViewById(R.id.txt_user_status))
				.setVisibility(View.INVISIBLE);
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

	}

}
