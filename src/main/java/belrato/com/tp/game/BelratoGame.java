/*
 * Runs one table of a three-card betting game as an Android activity driven by a SmartFox server
 * connection. onCreate builds the seat views and starts a background connect; handleEvent then
 * moves every server event onto the UI thread and, for extension responses, dispatches on the
 * command that ibiboBelraToObj parsed, so each actionOn handler reads only that event's fields.
 * The handlers and button methods share three pieces of state: myUserDetails for the local player,
 * belratoClubDetails for the table and pot, and the static five-slot userListInCurrentRoom for
 * opponents, while seat 0 of mUsersLayoutArr always shows the local player. Player actions go to
 * the room's extension as SFSObject messages, and bets, shows and card switches also carry an MD5
 * of their own fields. A per-turn Timer, a follow-up RAbuseTimer and a between-hands
 * WaitForNextGameTimer drive timeouts, and cleanup stops them and disconnects before the activity
 * finishes.
 */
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
import android.content.Intent;
import belrato.com.tp.InAppActivity;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.DialogUtils;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import it.gotoandplay.smartfoxclient.SFSEvent;
import it.gotoandplay.smartfoxclient.data.User;
import belrato.com.tp.gif.GIFView;
import belrato.com.tp.utils.TeenpatiNotificationManager;
import it.gotoandplay.smartfoxclient.data.SFSVariable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import android.view.animation.TranslateAnimation;
import belrato.com.tp.views.PieChartImageView;
import android.view.Gravity;
import android.view.animation.RotateAnimation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.util.Arrays;
import belrato.com.tp.BelraTo;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import org.json.JSONException;
import org.json.JSONObject;
import belrato.com.tp.gif.GifUtil;
import belrato.com.tp.objects.HelpObject;
import belrato.com.tp.views.LeaderboardDialog;


/**
 * The activity is both the SmartFox listener for the event names registered in setupSFS and the
 * callback target for the login prompt shown from the leaderboard. Opponents are drawn in
 * mUsersLayoutArr at their relative seat, 1 to 5, while index 0 always belongs to the local
 * player.
 */
public class BelratoGame extends FragmentActivity implements ISFSEventListener,
		LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface {

	/**
	 * When it runs out, the pending report is sent for the player whose turn it is.
	 */
	public class RAbuseTimer extends CountDownTimer {
		public RAbuseTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Fires about 10 s after Timer.onFinish saw another player's countdown run out with no
		 * move arriving. It clears the sync notice and the zoomed cards, then reports the seat
		 * held in belratoClubDetails' next turn with cashAvailable 1 and sideShowSent 0.
		 */
		@Override
		public void onFinish() {
			hideNotification();
			zoomCardHide();
			sendingReportAbuse("myTimer", belratoClubDetails.getNextTurn(), 1, 0);
		}

		/**
		 * The 5 s ticks are ignored; only the end of the countdown has an effect.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	ImageLoader mImageLoader; // To load the image

	private SoundManager mSoundManager;

	/**
	 * Shared parser of extension responses. handleEvent calls getEventVariables on it before
	 * dispatching, and every actionOn handler then reads its fields from returnVariableString, so
	 * it only ever holds the most recent event.
	 */
	private ibiboBelraTo ibiboBelraToObj;
	static public final String GAME_HELP = "GAME_HELP";
	public static final String TAG = "GAME-BELRATO";
	public static final String IS_QUICK_PLAY = "SFS_QUICK_PLAY";
	public static final String IS_VIP = "IS_VIP_GAME";
	private static final String RATEUS_CREDIT_URL = "https://tp-server.example/BelraTo/TPRateUs.php";

	/**
	 * Created in setupSFS, captured by the connect thread in connectToServer, and set to null by
	 * the disconnect thread in cleanup.
	 */
	private SmartFoxClient mSFSClient;
	/**
	 * Login credentials and zone name from the launching intent; loginToZone passes all three to
	 * SmartFoxClient.login.
	 */
	private String mUserId;
	private String mPassword;
	private String mSFSZoneName;
	/**
	 * The room from the last onJoinRoom event; cleanup drops it.
	 */
	private Room mRoom;
	/**
	 * Screen-dim wake lock made in preSetup, acquired at each start command when not already held,
	 * and released in cleanup only when held.
	 */
	private PowerManager.WakeLock wakeLockVar = null;
	/**
	 * Local player and table state. cleanup sets both to null just before finishing, after the
	 * score has been saved.
	 */
	private MyUserDetails myUserDetails = new MyUserDetails();
	private BelratoClubDetails belratoClubDetails = new BelratoClubDetails();
	/**
	 * Five opponent slots, static so every instance of this activity shares them. actionOnJoinRoom
	 * fills all five with fresh objects and actionOnRoomLeft sets them to null; between those, a
	 * slot whose user id is 0 is vacant and is the one a newcomer takes.
	 */
	static private UserListInRoom[] userListInCurrentRoom = new UserListInRoom[5];

	/**
	 * Extension name passed to every sendXtMessage call in this class.
	 */
	public final String EXTENSION_NAME = new String("ZoneManager2");
	/**
	 * Consecutive turns this player let run out. change_timer_count sets it back to 0 on chaal,
	 * side show or pack, and leaves the table when it reaches 3.
	 */
	private int timer_hit_count = 0;
	/**
	 * Static, so highlightNextTurn, the switch-table button and cleanup in any instance can cancel
	 * them. Each is replaced with a new object rather than restarted.
	 */
	static RAbuseTimer rAbuseTimeCounter;
	static Timer turnTimeCounter;
	static WaitForNextGameTimer finalShowTimer;
	/**
	 * random picks the background notification text; randomGenerator picks chip images and chip
	 * landing offsets. Both are set before the connection starts, so they exist before any server
	 * event needs them.
	 */
	private Random random;
	private Random randomGenerator;
	/**
	 * Case labels for change_timer_count; final fields with constant initialisers are compile-time
	 * constants, which a switch label requires.
	 */
	private final int reset = 0;
	private final int increment = 1;
	/**
	 * From the IS_QUICK_PLAY extra; true sends a QuickPlay request instead of choosing a room from
	 * the room list.
	 */
	private boolean mIsQuickPlay = false;
	/**
	 * Room id the QuickPlay request is sent to; actionOnLogOK replaces it with the server's
	 * defaultRoom value.
	 */
	private int defaultConigRoom = 147;

	/**
	 * Set by a jFail command so that the next onRoomLeft shows the low-cash dialog before shutting
	 * down; actionOnRoomLeft clears it again.
	 */
	private boolean jFailReceived = false;

	/**
	 * Relative seat of the player whose turn is shown: 0 for the local player, 1 to 5 for
	 * opponents. Handlers assign it first and then call highlightNextTurn(), whose Runnable reads
	 * it.
	 */
	private int highlightNextTurn;

	/**
	 * Filled by possibilityForShow with the two players left in the hand: an opponent list index 0
	 * to 4, or 6 for the local player, and -1 while unset. The Id pair holds the matching user
	 * ids. setGameVariablesForFreshGame puts all four back to -1.
	 */
	private int unpackedUser1 = -1, unpackedUser2 = -1;
	private int unpackedUserId1 = -1, unpackedUserId2 = -1;
	/**
	 * Opponent list indices used by the show dialogs, the first for the initiator or winner and
	 * the second for the target or loser. Static and assigned only in actionOnShow, so each keeps
	 * its value from one show to the next.
	 */
	private static int showCardsUserId1, showCardsUserId2;
	/**
	 * True while the final show dialog from checkForcedShow is up; WaitForNextGameTimer then
	 * delays the winner screen until less than 12 s remain, and clears it.
	 */
	private boolean userForcedShow = false;

	/**
	 * Server name set in onCreate; connectToServer compares it with the LasVegas string resource
	 * to choose the host.
	 */
	private String SFS_SERVER;
	private NetworkImageView tableNetwork;
	private ImageView table;
	/**
	 * Last chip view made by showChipAnimation; every bet adds another one to animation_layout.
	 */
	private ImageView addingChipForBet;
	/**
	 * Set when a card switch is sent; a later jFail shows the buy-cash dialog only while this is
	 * set, and clears it.
	 */
	private boolean isSwitch;

	/**
	 * Seat views indexed by relative seat: 0 is the local player, 1 to 5 are opponents.
	 */
	private View mUsersLayoutArr[] = new View[6];
	/**
	 * Seat whose avatar carries the turn timer arc. highlightNextTurn must set it before building
	 * a Timer, because the Timer constructor draws on this view.
	 */
	private View mCurrentTurnUser = null;

	/**
	 * Values of the "code" field in show messages, also used as the second field of their signed
	 * text.
	 */
	public final int INVITE_FOR_SHOWCARDS = 0;
	public final int ACCEPT_SHOWCARDS = 1;
	public final int REJECT_SHOWCARDS = 2;

	/**
	 * Dialogs kept so they can be dismissed later: mShowDialog holds show results,
	 * mShowInviteDialog the accept or reject prompt, and mTerminationDialog fatal errors and the
	 * quit prompt.
	 */
	private Dialog mShowDialog = null;
	private Dialog mTerminationDialog = null;
	/** This player's cards as dealt (or switched), which a switch request sends back. */
	private String myRanks, mySuits;
	private Dialog mShowInviteDialog = null;
	private Dialog mProgressDialog = null;

	/**
	 * Chat bubbles and stickers still attached to stickerFrame. Each is added by
	 * actionOnPublicMessage and removed by handler about 3 s later, or sooner by removeAllBubble.
	 */
	private List<View> chatBubbleViews = new ArrayList<>();
	/**
	 * Texts for the system notification that enableMyButtons posts when the app is in the
	 * background on this player's turn; one is picked at random each time.
	 */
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
			// msg.obj is the bubble view posted by actionOnPublicMessage. Any failure to detach it
			// is swallowed so that the list entry below is still dropped.
			View v = (View) msg.obj;
			try {
				ViewGroup vg = (FrameLayout) findViewById(R.id.stickerFrame);
				vg.removeView(v);
			} catch (Exception e) {
				;// do nothing
			}
			// Removing a view that is no longer listed changes nothing, so a bubble already
			// cleared by removeAllBubble passes through here without error.
			if (v != null) {
				chatBubbleViews.remove(v);
			}
		}
	};

	/**
	 * Set by the switch-table button and cleared on the next room join. While true, user-leave
	 * events are ignored and cleanup only empties the opponent seats instead of disconnecting and
	 * finishing.
	 */
	private boolean isSwitchClicked = false;
	/**
	 * The last toast from displayToast, kept so killToast can cancel it before a new one appears.
	 */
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

	/**
	 * GIF resources for stickers; entry i pairs with stickerMessage[i] when initilizeSticker
	 * builds the picker.
	 */
	int[] gifs = new int[] { R.raw.gif01, R.raw.gif02, R.raw.gif03,
			R.raw.gif04, R.raw.gif05, R.raw.gif06, R.raw.gif07, R.raw.gif08,
			R.raw.gif09, R.raw.gif10, R.raw.gif11, R.raw.gif12, R.raw.gif13,
			R.raw.gif14 };
	/**
	 * Sticker labels sent inside chat messages and used as hashMap keys; a receiver looks the
	 * label up to find the GIF to draw.
	 */
	String[] stickerMessage = new String[] { "[Manne Ni Bera]",
			"[Ki Karra Se]", "[Ib ke hora]", "[Ghanna Angrej Sey]",
			"[Thappad Dek]", "[Aur Tau]", "[Bapp Baap Hoa]", "[Deki Ja a gi]",
			"[O bette]", "[Nyu Dhar Duga]", "[Re Bawle]",
			"[Sab Raaji khusse?]", "[Bhunda Sai]", "[Lath gad diya bhai]" };
	/**
	 * Sticker label to GIF resource id, filled by initilizeSticker and read by hasStickerResource
	 * and getBubbleStickerView.
	 */
	HashMap<String, Integer> hashMap = new HashMap<>();

	/**
	 * Intent extra keys read in onCreate, preSetup and onResume.
	 */
	public static final String TABLE_MAT = "TABLE_MAT";
	public static final String TABLE_NAME = "TABLE_NAME";
	public static final String SFS_USER_ID = "SFS_USER_ID";
	public static final String SFS_PASSWORD = "SFS_PASSWORD";
	public static final String SFS_ZONE_NAME = "SFS_ZONE_NAME";

	/**
	 * Sets up the views, seats and SmartFox client, then starts connecting; server events drive
	 * the rest of the screen. preSetup must create the client before connectToServer captures it,
	 * and the chat and sticker pickers are built before any chat message can arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		printMethodName("onCreate");
		Utils.setLanguage(this);
		Log.d("ROTATE", "On Create Start Belrato Game " + this);
		mImageLoader = RequestQueueProvider.getInstance(this).getImageLoader();

		setContentView(R.layout.activity_game);

		random = new Random();

		// table shows the built-in or a downloaded mat image, tableNetwork a mat loaded from a
		// URL; onResume decides which one is visible.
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

		// Opponent seats start as vacant placeholders; setUserInterfaceInfo reveals each one as a
		// player is placed.
		for (int i = 1; i < mUsersLayoutArr.length; i++) {
			toggleUserFromTable(mUsersLayoutArr[i], false);
			mUsersLayoutArr[i].findViewById(R.id.view_vacant_seat)
					.setOnClickListener(inviteClickListener);
		}

		// initilizeSticker fills hashMap, which hasStickerResource needs as soon as public
		// messages start arriving.
		initChatWindow();
		initilizeSticker();

		// Opening the chat picker detaches every bubble from stickerFrame but leaves them in
		// chatBubbleViews; the delayed handler messages drop those entries later.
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
		// SFS_SERVER is assigned only here, and connectToServer uses it to choose the host.
		SFS_SERVER = "Kathmandu";
		mIsQuickPlay = getIntent().getBooleanExtra(IS_QUICK_PLAY, false);

		// VIP tables use the VIP table image; onResume may still replace the picture with a mat.
		boolean isVip = getIntent().getBooleanExtra(IS_VIP, false);
		if (isVip) {
			((ImageView) findViewById(R.id.table_img))
					.setImageResource(R.drawable.table_vip);
		}

		// Creates the SmartFox client, which has to exist before connectToServer captures
		// mSFSClient below.
		preSetup();

		// The dialog stays up until a start or wait command, or a fatal error, hides it.
		showProgressDialog(getString(R.string.server_connect_wait_title),
				getString(R.string.server_connect_wait_msg));
		connectToServer();
		ParseUtils.subscribeForChannel(this, ParseUtils.Channel.GAME_PLAYER);
		// No action buttons until the server hands this player a turn.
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

	/**
	 * true hides the vacant placeholder and shows the player's small cards and name area; false
	 * does the reverse. The seat view's own visibility is left as it is.
	 */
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

	/**
	 * Runs after layout, when view sizes are known, and places each opponent's small cards next to
	 * the avatar: vertically centred on user_inner_layout, and horizontally overlapping one of its
	 * edges by 18 dp. It repeats on every focus change, so the placement follows any size change.
	 */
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
			// Centres the cards on the inner layout, e.g. top 40, height 100 and card height 60
			// give 40 + 50 - 30 = 60.
			int y = userInnerLayout.getTop()
					+ (userInnerLayoutHeight / 2 - cardsHeight / 2);
			// Seats 1 to 3 put the cards' left edge 18 dp inside the right edge of the name area;
			// seats 4 and 5 put the cards' right edge 18 dp inside its left edge, by first moving
			// back the cards' own width.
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

			// setX and setY exist from API 11; older versions position the cards with margins
			// instead, and on low-density screens keep the layout's own placement.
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

	/**
	 * Creates the per-activity helpers, shows or hides the table name, and builds the SmartFox
	 * client.
	 */
	private void preSetup() {
		printMethodName("preSetup");
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Dim wake lock, taken when a hand starts; the window also carries FLAG_KEEP_SCREEN_ON
		// from onCreate.
		wakeLockVar = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "BELRATO");
		ibiboBelraToObj = ibiboBelraTo.getObjectInstance();
		mSoundManager = SoundManager.getInstance(this);
		// While this screen is in front, the volume keys adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		randomGenerator = new Random();

		// Without a TABLE_NAME extra the name label is hidden.
		String tableName = getIntent().getStringExtra(TABLE_NAME);

		if (tableName != null) {
			findViewById(R.id.txt_table_name).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_table_name)).setText(tableName);
		} else {
			findViewById(R.id.txt_table_name).setVisibility(View.INVISIBLE);
		}

		setupSFS();
	}

	/**
	 * Registers this activity for eleven event names, which handleEvent dispatches on; cleanup
	 * removes the same eleven.
	 */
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

	/**
	 * Reveals the hand and doubles the pending bet, capped at the club's max bet. E.g. a bet of 50
	 * with a limit of 80: 100 exceeds the limit, so the bet becomes 80. The server is told with a
	 * "seen" message that carries no fields.
	 */
	public void seeCardsButtonClicked(View v) {
		printMethodName("seeCardsButtonClicked");
		// Marked seen first, so zoomCardShow and later turn setups treat the hand as face up.
		myUserDetails.setCardSeen();
		// Show cards to myself
		String[] cardArrayTemp = myUserDetails.getCardSeriesImage().split("#");

		// getCardSeriesImage is a '#'-separated list of drawable names, one per card; setSeenCards
		// uses the first three.
		setSeenCards(cardArrayTemp);
		// Double the bet amount, capped at the max bet limit if one is set
		if (!belratoClubDetails.exceedsBetLimit(myUserDetails
						.getMyBetAmount() * 2)) {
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
		// Seeing does not use up the turn or send a bet; only the amount and status change here.
		mSFSClient.sendXtMessage(EXTENSION_NAME, "seen", mSFSObject,
				myUserDetails.getMyCurrentRoomId());

	}

	/**
	 * Asks the server for a new hand. uCards holds the current ranks and suits joined together,
	 * and msg an MD5 of ranks + suits + '#' + user id; e.g. ranks R, suits S and user id 42 give
	 * the signed text RS#42. actionOnSwitch applies the reply.
	 */
	public void switchCardsButtonClicked() {
		// Hidden at once so it cannot be pressed twice; actionOnSwitch shows it again 1 s after
		// the new hand arrives.
		mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(
				View.GONE);
		SFSObject mSFSObject = new SFSObject();
		// Add some params to the object
		mSFSObject.put("type", "xml");
		String signSource = myRanks
				+ mySuits
				+ "#"
				+ Integer.toString(myUserDetails.getUserId());

		String signature = Utils.getMD5(signSource);

		mSFSObject.put("msg", signature);
		mSFSObject.put("roomId", myUserDetails.getUserId());
		mSFSObject.put(
				"uCards",
				myRanks
						+ mySuits);

		// A jFail after this point shows the buy-cash dialog.
		isSwitch = true;

		mSFSClient.sendXtMessage(EXTENSION_NAME, "switch", mSFSObject,
				myUserDetails.getMyCurrentRoomId());

	}

	/**
	 * Shows the replacement hand face up in seat 0 with the fan animation; cardNumbers must hold
	 * at least three drawable names.
	 */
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
		// getIdentifier looks each name up as a drawable in this package; an unknown name gives 0.
		card1.setImageResource(getResources().getIdentifier(cardNumbers[0],
				"drawable", getPackageName()));
		card2.setImageResource(getResources().getIdentifier(cardNumbers[1],
				"drawable", getPackageName()));
		card3.setImageResource(getResources().getIdentifier(cardNumbers[2],
				"drawable", getPackageName()));
		showCardsAnimation(card1, card2, card3, 1000);

	}

	/**********************************UI EVENT HANDLERS **************************************/

	private void setSeenCards(String[] cardNumbers) {
		// cards
		mUsersLayoutArr[0].findViewById(R.id.btn_see_cards).setVisibility(
				View.GONE);
		// The switch-cards button appears only in the zone whose name equals "BelraTo Club-76",
		// ignoring case.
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
		// Fans the cards over 1000 ms; the zoom window below gets the same three images for
		// zoomCardShow.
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

	/**
	 * Returns seat 0 to face-down cards. showSeeButton chooses whether the see-cards button or the
	 * status text fills their shared spot: true at a new hand, false after packing, a timeout or
	 * the end of a hand.
	 */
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

	/**
	 * Plays this player's bet. The score must be strictly above the bet, or the buy-cash dialog
	 * opens and the hand is packed. A blind player under the blind limit sends a "blind" move; one
	 * at the limit is shown their cards and sends "seen" instead, with no bet on this tap; a
	 * player who has seen sends a "chaal" move. The bet comes off the local score before the
	 * server replies.
	 */
	public void chaalButtonClicked(View v) {
		printMethodName("chaalButtonClicked");
		// Any deliberate action ends the run of idle turns.
		change_timer_count(reset);
		if (myUserDetails.getUserScore() > myUserDetails.getMyBetAmount()) {

			SFSObject mSFSObject = new SFSObject();
			if (!myUserDetails.getCardsSeen()) {
				// getBlindPlayed counts blind bets this hand; setBlindPlayed below adds one, and a
				// fresh game resets it.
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

						// Signed text is amount#blind#userId, e.g. a bet of 100 by user 42 gives
						// 100#blind#42.
						String signSource = Long
								.toString(myUserDetails.getMyBetAmount())
								+ "#blind#"
								+ Integer.toString(myUserDetails.getUserId());

						String signature = Utils.getMD5(signSource);
						mSFSObject.put("msg", signature);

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
						// Buttons stay off until highlightNextTurn gives this player the turn
						// again.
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

					// The same cap as in seeCardsButtonClicked: under a limit of 100, a bet of 40
					// becomes 80 and a bet of 60 becomes 100.
					if (belratoClubDetails.exceedsBetLimit(myUserDetails
									.getMyBetAmount() * 2)) {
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

					// The turn is not used up here; the buttons stay enabled so the player can now
					// bet as seen.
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

					// Signed text is amount#chaal#userId, e.g. 200#chaal#42.
					String signSource = Long
							.toString(myUserDetails.getMyBetAmount())
							+ "#chaal#"
							+ Integer.toString(myUserDetails.getUserId());

					String signature = Utils.getMD5(signSource);
					mSFSObject.put("msg", signature);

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
			// Packs at once; the dialog only offers a way to buy cash afterwards.
			packMessage();
		}
	}

	/**
	 * Requests a side show, or a show once two players remain. It needs seen cards, or
	 * showPossible, which possibilityForShow sets; otherwise a blind player gets a toast. The bet
	 * is charged locally and sent with code INVITE_FOR_SHOWCARDS, the next-turn seat and oppId -1.
	 */
	public void sideShowButtonClicked(View v) {
		printMethodName("sideShowButtonClicked");
		change_timer_count(reset);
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
					mSFSObject.putNumber("code", INVITE_FOR_SHOWCARDS);
					mSFSObject.putNumber("t",
							belratoClubDetails.getNextTurn());
					mSFSObject.putNumber("oppId", -1);

					// Signed text is amount#0#nextTurn#-1#userId, e.g. 100#0#3#-1#42.
					String signSource = Long
							.toString(myUserDetails.getMyBetAmount())
							+ "#0#"
							+ belratoClubDetails.getNextTurn()
							+ "#-1#"
							+ Integer.toString(myUserDetails.getUserId());

					String signature = Utils.getMD5(signSource);

					// Makes a timeout during this turn report sideShowSent 1 in Timer.onFinish;
					// highlightNextTurn clears it on the next turn.
					myUserDetails.setSideShowSent(true);

					mSFSObject.put("msg", signature);
					mSFSClient.sendXtMessage(EXTENSION_NAME, "show", mSFSObject,
							myUserDetails.getMyCurrentRoomId());
					// The wait toast appears only while the table's show flag is false, that is
					// before the unpacked count fell to two.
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
			// Unlike the chaal path, packing here comes before the dialog is built.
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
		// Any value other than reset or increment changes nothing.
		switch (signal) {
		case reset:
			timer_hit_count = 0;
			break;

		case increment:
			timer_hit_count = timer_hit_count + 1;
			// Compared with ==, so only the third idle turn in a row triggers leaving, and resetUI
			// runs just before.
			if (timer_hit_count == 3) {
				resetUI();
				leavingBelraTo();
			}
			break;
		}
	}

	private void resetUI() {

	}

	/**
	 * Leaves the room when the client is connected and in a non-limbo room; the onRoomLeft event
	 * then shuts down. In every other case shutDown runs straight away.
	 */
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

	/**
	 * Called from dialogs, Back and the room-left handler; all teardown lives in cleanup.
	 */
	public void shutDown() {
		printMethodName("shutDown");

		cleanup();
	}

	/**
	 * Stops all three timers and closes the dialogs, then takes one of two paths. After a table
	 * switch it only empties the opponent seats and keeps the connection for the next room.
	 * Otherwise it disconnects on a worker thread, releases the wake lock, calls the sound
	 * manager's cleanup, saves the local score as the user's cash, and finishes the activity.
	 */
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

		// Table switch: the server moves this player, so the client and its listeners must stay in
		// place.
		if (isSwitchClicked) {
			for (int nI = 1; nI < mUsersLayoutArr.length; nI++) {
				toggleUserFromTable(mUsersLayoutArr[nI], false);
			}
		}

		else {
			Log.e("Method Call", "CleanUpGoing to Disconnect");
			if (mSFSClient != null) {
				printMethodName("cleanup client not null");
				// disconnect is a network call, so it runs off the UI thread; its failure is
				// swallowed so the listeners are still removed.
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
				// The isHeld check above is needed because releasing a wake lock that is not held
				// throws.
				wakeLockVar.release();
			}
			mSoundManager.cleanup();

			if (myUserDetails != null) {
				// The score is saved only when it is 0 or more.
				if (myUserDetails.getUserScore() > -1) {
					UserDetailObject user = UserDetailObject.getInstance(this);
					user.setUserCash(myUserDetails.getUserScore());
					user.save(this);
				}
			}
			myUserDetails = null;
			belratoClubDetails = null;
			// Requests a collection after dropping the large state; finish then closes the screen.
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
		// Request code 1 matches onActivityResult, where the purchase screen may come back asking
		// for a social login.
		Intent i = new Intent(this, InAppActivity.class);
		startActivityForResult(i, 1);
		hideDrawer();
		zoomCardHide();
	}

	/**
	 * Only request code 1 is handled; both result codes switch from guest to a social login, which
	 * leaves the game and logs out.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		printMethodName("onActivityResult");
		
		if (requestCode == 1) {
			if(resultCode == InAppActivity.RESULT_FACEBOOK_LOGIN){
			    guestFBLogin();
			} else if(resultCode == InAppActivity.RESULT_WECHAT_LOGIN){
				guestWeChatLogin();
			}
		}
	}

	/**
	 * Doubles the pending bet once per turn. It refuses when the doubled bet would break the club
	 * limit or reach the player's score; then the bet becomes the limit if the score alone exceeds
	 * it, else a low-cash toast shows and the bet stays. E.g. bet 50, score 500, limit 1000 gives
	 * 100; bet 300, score 500 stays 300 with the toast.
	 */
	public void raiseButtonClicked(View v) {
		printMethodName("raiseButtonClicked");
		if (belratoClubDetails.exceedsBetLimit(myUserDetails
						.getMyBetAmount() * 2)
				|| myUserDetails.getMyBetAmount() * 2 >= myUserDetails
						.getUserScore()) {
			if (belratoClubDetails.exceedsBetLimit(myUserDetails
							.getUserScore())) {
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

		// Raise works once per turn; unraise enables it again.
		findViewById(R.id.btn_raise).setEnabled(false);
		((TextView)findViewById(R.id.txt_bet_amt)).setText(""+myUserDetails.getMyBetAmount());


	}

	public void unRaiseButtonClicked(View v) {
		printMethodName("unRaiseButtonClicked");
		findViewById(R.id.btn_unraise).setEnabled(false);
		findViewById(R.id.btn_raise).setEnabled(true);
		// Unraise is enabled only after a successful doubling, so halving restores the earlier
		// amount exactly, e.g. 100 back to 50.
		myUserDetails.setMyBetAmount(myUserDetails.getMyBetAmount() / 2);
		((TextView)findViewById(R.id.txt_bet_amt)).setText(""+myUserDetails.getMyBetAmount());

	}

	public void packButtonClicked(View v) {
		printMethodName("packButtonClicked");
		change_timer_count(reset);
		packMessage();
		// A packed player can no longer switch cards.
		mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(
				View.GONE);
	}

	/**
	 * Disable all ui button if it's my turn and pack or other event happns when
	 * it's turn to some other user
	 */
	private void disableMyButtons() {
		printMethodName("disableMyButtons");
		// The action bar and player name make way for the table info panel.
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
	
	/**
	 * Fills the info panel from belratoClubDetails; actionOnLogOK calls it right after
	 * setClubVariables, so it shows the limits of the table just logged into.
	 */
	private void fillTableInfo() {

		printMethodName("fillTableInfo");
		
		((TextView) findViewById(R.id.txt_info_bet)).setText(getString(R.string.table_info_boot)
				+ belratoClubDetails.getEntryAmount());
		((TextView) findViewById(R.id.txt_info_pot_limit)).setText(getString(R.string.table_info_pot_limit)
				+ belratoClubDetails.getMaxPotAmount());
		((TextView) findViewById(R.id.txt_info_max_bet)).setText(getString(R.string.table_info_max_bet)
				+ belratoClubDetails.getMaxBetLimit());
	}

    /**
     * Called when it is this player's turn. If the app is in the background, it posts a random
     * notification text, then sets up the action buttons for a move.
     */
    private void enableMyButtons(){  
    	printMethodName("enableMyButtons");  

        if(Utils.isAppIsInBackground(getApplicationContext())){
        // nextInt throws if notificationArray is empty.
        int idx = random.nextInt(notificationArray.length);        
        String notificationText = notificationArray[idx];
        TeenpatiNotificationManager.notify(getApplicationContext(), notificationText,1);
       }

        // Counts players who have not packed. With one or none left, the side-show button shows
        // the show image instead.
        int count = 0;
        // Counts only the five opponent slots, so a count of 1 means this player faces one
        // opponent and the button shows as a plain show. Slots with seat id -1 are set packed at
        // each fresh game, so they do not count.
        for(UserListInRoom user: userListInCurrentRoom){
        	if(!user.getPackedCards()) count++;
        }
        if(count <= 1){
        	((ImageButton)findViewById(R.id.btn_sideshow)).setImageResource(R.drawable.button_show);
        }
        else{
        	((ImageButton)findViewById(R.id.btn_sideshow)).setImageResource(R.drawable.button_side_show);
        }

        // Side show is allowed only after this player has seen their cards.
        if(myUserDetails.getCardsSeen()==true) 
        	findViewById(R.id.btn_sideshow).setEnabled(true); 
        else 
        	findViewById(R.id.btn_sideshow).setEnabled(false); 

        if(myUserDetails.getCardsSeen()==false) {
        	// Until the cards are seen, the see-cards button takes the place of the status text.
        	mUsersLayoutArr[0].findViewById(R.id.btn_see_cards).setVisibility(View.VISIBLE);
        	mUsersLayoutArr[0].findViewById(R.id.txt_user_status).setVisibility(View.INVISIBLE);
        }

    	// Raise is available at the start of every turn, and unraise only after a raise.
    	findViewById(R.id.btn_chaal).setEnabled(true);
    	findViewById(R.id.btn_raise).setEnabled(true);
    	findViewById(R.id.btn_unraise).setEnabled(false);
    	findViewById(R.id.btn_pack).setEnabled(true);

    	mUsersLayoutArr[0].findViewById(R.id.txt_user_name).setVisibility(View.VISIBLE);
    	findViewById(R.id.bottom_action).setVisibility(View.VISIBLE);
    	findViewById(R.id.table_info).setVisibility(View.INVISIBLE);
    }    

    /**
     * Sent to the room this player is currently in.
     */
    private void sendingReportAbuse(String tName, int t,int cashAvailable,int sideShowSentOrNot) {
    	printMethodName("sendingReportAbuse");

    	SFSObject mSFSObject = new SFSObject();

    	// tName names the timer, t is a seat number, and the other two are 0 or 1 flags.
    	// Timer.onFinish sends this player's seat with cashAvailable 1, while RAbuseTimer sends
    	// the next-turn seat.
    	mSFSObject.put("tName", tName);
    	mSFSObject.putNumber("sideShowSent", sideShowSentOrNot);
    	mSFSObject.putNumber("t", t);
    	mSFSObject.putNumber("cashAvailable", cashAvailable);
    	mSFSClient.sendXtMessage(EXTENSION_NAME, "rAbuse", mSFSObject, myUserDetails.getMyCurrentRoomId());
    }

    
    /**
     * Local state is marked packed before the pack is sent; the buttons are disabled only after
     * sending.
     */
    public void packMessage() {
    	printMethodName("packMessage");
    	((TextView)mUsersLayoutArr[0].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_packd));
    	// Marked packed before sending, so later turn highlights and unpacked counts already see
    	// it.
    	myUserDetails.setPackedCards(true);
    	// false shows the status text, now reading packed, in place of the see-cards button.
    	setUnseenCards(false);
    	SFSObject mSFSObject = new SFSObject();
    	((TextView)findViewById(R.id.txt_bet_amt)).setText(""+myUserDetails.getMyBetAmount());
    	mSFSClient.sendXtMessage(EXTENSION_NAME, "pack", mSFSObject, myUserDetails.getMyCurrentRoomId());
    	disableMyButtons();
    }
    
    /**
     * Connecting runs on a new thread because connect blocks. Any failure here, including a bad
     * port number, resets the UI and shows the fatal dialog from this thread.
     */
    private void connectToServer() {
        printMethodName("connectToServer");

        // The thread keeps the client as it is at this moment, even if the field changes later.
        final SmartFoxClient sfs = mSFSClient;     
        new Thread() {
                    public void run() {
                    try{          
	                        Resources res = getResources();
	                        String TP_PORT = new String();
	                        String TP_SERVER = new String();
	                        String BLUEBOX_PORT = new String();
	                        
	                        TP_PORT = res.getString(R.string.BelratoPort);
	                        
	                        // The LasVegas resource selects one host; any other SFS_SERVER value
	                        // gets the Kathmandu host.
	                        if(SFS_SERVER.equals(res.getString(R.string.LasVegas)))
	                        	TP_SERVER = res.getString(R.string.LasVegasServer);	                        
	                        else
	                        	TP_SERVER = res.getString(R.string.KathmanduServer);
	                        
	                        BLUEBOX_PORT = res.getString(R.string.res_port_bluebox_p);
	                        
	                        
	                        int tpPort = 0;
	                        
	                        // An empty port string leaves the port at 0, while an empty bluebox
	                        // port makes parseInt throw into the outer catch.
	                        if (TP_PORT.length() > 0) {
	                            tpPort = Integer.parseInt(TP_PORT);
	                        }
	
	                        int blueboxPort = Integer.parseInt(BLUEBOX_PORT);
        	            	
                        // The old connection is dropped first. A failure to disconnect is only
                        // logged, so the new connect still runs.
                        try     {
                            sfs.disconnect();
                            Log.e("SFS","sfs disconnecting");
                            } 
                        catch (Exception e) { 
                            Log.e("SFS","sfs catch");
                        	}
                        // The onConnection event reports the result, and loginToZone follows on
                        // success.
                        sfs.connect(TP_SERVER, tpPort);
                        } 
                    catch (Exception e) {
                            resetUI();
                            e.printStackTrace();
                            showFatalErrorDialog(getString(R.string.server_connect_failed));
                        }
                    };
                }.start();
    }

    /**
     * Called on the SmartFox client thread, so every branch is posted to the UI thread; event is
     * final so the Runnable can capture it.
     */
    @Override
    public void handleEvent(final SFSEvent event) {
        printMethodName("handleEvent"+"event = "+ event.getName());
        // Posting keeps events in arrival order, because the UI thread runs posted Runnables one
        // after another.
        runOnUiThread(new Runnable() {
                public void run() {
                    if (event.getName().equals("onConnection")) {
                    actionOnConnection(event);
                    } else if (event.getName().equals("onConnectionLost")) {
                    actionOnConnectionLost(event);
                    } else if (event.getName().equals("onLogin")) {
                    actionOnLogin(event);
                    } else if (event.getName().equals("onRoomListUpdate")) {
                    actionOnRoomListUpdate(event);
                    } else if (event.getName().equals("onRoomLeft")) {
                    actionOnRoomLeft(event);
                    } else if (event.getName().equals("onJoinRoom")) {
                    actionOnJoinRoom(event);
                    } else if(event.getName().equals("onJoinRoomError")){
                      DialogUtils.getDialog(BelratoGame.this, getString(R.string.server_connect_failed_2),
                              getString(R.string.ok), null, new View.OnClickListener() {
                                  
	                      // Closing this dialog takes no further action.
	                      public void onClick(View v) {
	                            }
	                            },null);
                    } else if (event.getName().equals("onUserEnterRoom")) {
                    actionOnUserEnterRoom(event);
                    } else if (event.getName().equals("onUserLeaveRoom")) {
                    actionOnUserLeaveRoom(event);
                    } else if (event.getName().equals("onPublicMessage")) {
                    actionOnPublicMessage(event);
                    } else if (event.getName().equals("onAdminMessage")) {
                   	actionOnAdminMessage(event);
                    } else if (event.getName().equals("onExtensionResponse")) {
                        // This must run before the command chain below, because it fills
                        // ibiboBelraToCommand, which every following branch compares. Commands
                        // with no branch are ignored.
                        ibiboBelraToObj.getEventVariables(event);
                        printMethodName("handleEvent"+"event = "+ event.getName()+"Extension" + ibiboBelraToObj.ibiboBelraToCommand);
                        // Each known command maps to one handler, which reads its fields from
                        // returnVariableString.
                        if (ibiboBelraToObj.ibiboBelraToCommand.equals("logKO")) {
                      	  actionOnLogKO(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("logOK")) {
                       	  actionOnLogOK(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("start")) {
                    	  actionOnStart(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("wait")) {
                    	  actionOnWait(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("pack")) {
                        actionOnPack(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("updateTurns")) {
                        actionOnUpdateTurns(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("rAbuse")) {
                        actionOnRAbuse(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("move")) {
                      	  actionOnMove(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("sUpdate")) {
                        actionOnScoreUpdate(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("seen")) {
                        actionOnSeen(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("switch")) {
                        actionOnSwitch(event);
                        }  else if (ibiboBelraToObj.ibiboBelraToCommand.equals("switchMsg")){
                        	 displaySwitchUserMessage();
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("show")) {
                      	actionOnShow(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("gOver")) {
                        actionOnGameOver(event);
                        } else if (ibiboBelraToObj.ibiboBelraToCommand.equals("jFail")) {
                        actionOnJFail(event);
                        }
                    }
                    // Check events and treat accordingly
                }
            });
    }
    /**
     * Resolves the switching user's name from the room list and falls back to this player's own
     * details. With no name, the toast is skipped, but the amount is still applied.
     */
    private void displaySwitchUserMessage(){
			try {
		    	String id = ibiboBelraToObj.returnVariableString.get("switchUserId");
		    	String amount = ibiboBelraToObj.returnVariableString.get("switchUserAmt");
		    	// E.g. switchUserId "42" and switchUserAmt "200" show that player's name with 200
		    	// and add 200 to the pot; a null or non-numeric id throws here, and the whole
		    	// message, pot included, is skipped.
		    	int userId = Integer.parseInt(id);
		    	String name = "";
		    	for(UserListInRoom user: userListInCurrentRoom){
		    		if(user.getUserId() == userId){
		    			name = user.getUserDisplayName();
		    			break;
		    		}
		    	}
		    	// The local player is not in userListInCurrentRoom, so their own switch is named
		    	// from myUserDetails.
		    	if(name.length() <= 0 && myUserDetails.getUserId() == userId){
		    		name = myUserDetails.getUserDisplayName();
		    	}
		    	if(name.length() > 0){
					// The English text uses a different word order from other languages.
					if (Utils.getCurrentLanguage(BelratoGame.this).equalsIgnoreCase("en")) {
						displayToast(name + " "+getResources().getString(R.string.has_change_card)+" " + amount + " TP-Cash");
					}else{
						displayToast(name + "  "+getResources().getString(R.string.str_for)+"  " + amount + "  TP "+getResources().getString(R.string.has_change_card));
					}
		    	}
		        increasePotValue(amount);		    	
			}catch(Exception e){
				e.printStackTrace();
			}

    	}
    /**
     * Detaches every bubble and sticker still shown and empties chatBubbleViews; called before the
     * sticker picker opens.
     */
    private void removeAllBubble() {
    	// walk backwards so removing an entry does not shift the ones still to visit
    	for(int i=chatBubbleViews.size()-1;i>=0;i--){
    		View v = null;
    		try{
    		v = chatBubbleViews.get(i);
    		}catch(Exception e){
    			continue;
    		}
			// Failure to detach a view is ignored so the list entry is still removed.
			try{
	    		   ViewGroup vg = (FrameLayout)findViewById(R.id.stickerFrame);
	    		   vg.removeView(v);
			} catch(Exception e){
				
			}
    		if(v!=null){
    			try{
    				// Removed by object, not index, so the entry that was fetched is the one
    				// dropped.
    				chatBubbleViews.remove(v);
    			} catch(Exception e){
    				continue;
    			}
    		}
    	}
    }
    
    private void actionOnPublicMessage(SFSEvent event) {
    	printMethodName("actionOnPublicMessage");

    	// sender's name is the GUID that actionOnJoinRoom stores for each player, and its id is
    	// the user id.
    	User sender = (User) event.getParams().get("sender");
    	String msg = event.getParams().getString("message");        	
    	View userView = null;
    	int seatIndex = 0;
		// The sender is matched by name against the GUID or by id. Own messages go to seat 0,
		// others to their relative seat; an unmatched sender gets no bubble.
		if (myUserDetails.getUserGUID().equalsIgnoreCase(sender.getName())
				|| myUserDetails.getUserId() == sender.getId()) {
			userView = mUsersLayoutArr[0];
			seatIndex =0;
		}else{  
			for (int itr=0;itr<5;itr++){
				if (userListInCurrentRoom[itr].getUserGUID().equalsIgnoreCase(sender.getName())
						|| userListInCurrentRoom[itr].getUserId() == sender.getId()) {
					userView = mUsersLayoutArr[userListInCurrentRoom[itr].getRelativeSeatId()];
					seatIndex = userListInCurrentRoom[itr].getRelativeSeatId();
					break;
				}
			}
		}
		if (userView != null) {
			ViewGroup vg = (FrameLayout)findViewById(R.id.stickerFrame);
			View view = null;
			// A sticker needs "Sticker" in the text and a known label after the first 13
			// characters, e.g. "Send Sticker [Aur Tau]" yields "[Aur Tau]"; every other message
			// becomes a text bubble.
			if(msg.contains("Sticker") && hasStickerResource(msg)){
				view = getBubbleStickerView(msg, seatIndex, userView, vg);
			}else{
			  view = getBubbleTextView(msg, seatIndex, userView, vg);
			}
			// Tracked so removeAllBubble can clear every bubble still on screen.
			chatBubbleViews.add(view);
			// Message 1 carries the bubble view and is handled 3000 ms later.
			Message message = handler.obtainMessage(1,view);  
			handler.sendMessageDelayed(message, 3000);
		}    	
    }

    private boolean hasStickerResource(String msg){
    	// The sticker key is the text after the first 13 characters; the length check keeps
    	// substring from throwing on shorter messages.
    	return msg.length() >= 13 && hashMap != null && hashMap.get(msg.substring(13)) != null;
    }

    /**
     * Builds a black 16 sp multi-line text bubble, adds it to vg next to the sender's seat 20 px
     * below the seat's top, and returns it for timed removal.
     */
    private TextView getBubbleTextView(String msg,int seatIndex,View userView,ViewGroup vg){
		TextView tv = new TextView(this);
		tv.setText(msg);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setSingleLine(false);
		tv.setPadding(10, 10, 10, 10); 
			
		// Seats 4 and up get a right-pointing bubble placed left of the avatar; all other seats
		// get a left-pointing bubble to its right.
		if (seatIndex >= 4) {
				tv.setBackgroundResource(R.drawable.chat_bubble_right);
			    // The left margin is the seat's x minus this value, e.g. x 600 and a value of 200
			    // put the bubble's left edge at 400.
			    int factor = Utils.pxToDp(BelratoGame.this,200);
			    lp.setMargins((int)userView.getX() - factor,
					userView.getTop() + 20, 0, 0);
				// The FrameLayout converts these RelativeLayout params into
				// FrameLayout.LayoutParams when the view is added, so the margins are set again on
				// the converted params below.
				vg.addView(tv,lp);
				FrameLayout.LayoutParams tvLP = (FrameLayout.LayoutParams) tv
					.getLayoutParams();
				tvLP.setMargins((int)userView.getX() - factor, userView.getTop() + 20, 0,0);
				tv.setLayoutParams(tvLP);
		} else {
				tv.setBackgroundResource(R.drawable.chat_bubble_left);
				// Here the bubble starts past the seat's right edge, e.g. x 100, width 150 and a
				// value of 20 give a left margin of 270.
				int factor = Utils.pxToDp(BelratoGame.this,20);
				lp.setMargins((int)(userView.getX() + userView.getWidth() + factor),userView.getTop() + 20, 0, 0);
				vg.addView(tv,lp);
				FrameLayout.LayoutParams tvLP = (FrameLayout.LayoutParams) tv
					.getLayoutParams();
				tvLP.setMargins((int)(userView.getX() + userView.getWidth() + factor),userView.getTop() + 20,0, 0);
				tv.setLayoutParams(tvLP);
		}
		return tv;
    }
    
    /**
     * Builds an animated sticker next to the sender's seat; tapping it calls showSticker.
     */
    private View getBubbleStickerView(String msg,int seatIndex,View userView,ViewGroup vg){
    	int px = Utils.pxToDp(BelratoGame.this,100);
    	// Scales the converted size down by 100. For example, if pxToDp returns 150, the GIF width
    	// factor is 1.5.
    	float width = (px* 1.0f) / 100.0f;
		GIFView imageView = new GIFView(this,width);
		// Unboxing throws if the key is absent, so callers check hasStickerResource first.
		int id = hashMap.get(msg.substring(13));
		imageView.setGIFResource(id);
		try{

		// 120 dp in pixels. For example, at density 2.0 the sticker box is 240 px square.
		int pixcel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		
		lp.width = pixcel;
		lp.height = pixcel;

        
		imageView.setPadding(10, 10, 10, 10);

	    
		// Seats 4 and up get the sticker left of the avatar, seat 0 gets it above and to the right
		// of its own seat, and seats 1 to 3 get it right of the avatar's centre.
		if (seatIndex >= 4) {
			int factorX = Utils.pxToDp(BelratoGame.this,10);
			int factorY = Utils.pxToDp(BelratoGame.this,20);
		    lp.setMargins((int)userView.getX() - factorX,userView.getTop() + factorY, 0, 0);
		    vg.addView(imageView,lp);
			FrameLayout.LayoutParams tvLP = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			// The final left margin also moves back by half the avatar width, unlike the margin
			// passed to addView.
			tvLP.setMargins((int)userView.getX() -  userView.getWidth()/2 - factorX, userView.getTop() + factorY, 0,0);
			imageView.setLayoutParams(tvLP);	
		} else if(seatIndex == 0){
			int factorX = Utils.pxToDp(BelratoGame.this,20);
			// A negative top offset lifts the sticker above the player's own seat.
			int factorY = 0 - Utils.pxToDp(BelratoGame.this,20);
			lp.setMargins((int)(userView.getX() + userView.getWidth() + factorX),userView.getTop() + factorY, 0, 0);  
			vg.addView(imageView,lp); 
			FrameLayout.LayoutParams tvLP = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			tvLP.setMargins((int)(userView.getX() + userView.getWidth()/2 + factorX),userView.getTop() + factorY,0, 0);
		    imageView.setLayoutParams(tvLP);					
		} else {
			int factorX = Utils.pxToDp(BelratoGame.this,20);
			int factorY = Utils.pxToDp(BelratoGame.this,20);
			lp.setMargins((int)(userView.getX() + userView.getWidth()/2 + factorX),userView.getTop() + factorY, 0, 0);
			vg.addView(imageView,lp);
		    FrameLayout.LayoutParams tvLP = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		    tvLP.setMargins((int)(userView.getX() + userView.getWidth()/2 + factorX),userView.getTop() + factorY,0, 0);
			imageView.setLayoutParams(tvLP);		    
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Tapping a received sticker opens the picker, which first clears every bubble.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSticker();			
			}
		});
		return imageView;
    }


    private void actionOnConnection(SFSEvent event) {    
    	printMethodName("actionOnConnection");

    	// Login to the zone starts only after a successful connection.
    	if (event.getParams().getBool("success")) {
            Log.d("MY_LOG", "On Connection");
    	    //SUCCESS
    	    loginToZone();
    	}
    	else {
    	    //ERROR
    	    showFatalErrorDialog(getString(R.string.server_connect_failed));
    	}
    }

    /**
     * A lost connection always ends in the fatal dialog.
     */
    private void actionOnConnectionLost(SFSEvent event) {
       printMethodName("actionOnConnectionLost");
       showFatalErrorDialog(getString(R.string.network_error));
    }

    private void actionOnLogin(SFSEvent event) {
      printMethodName("actionOnLogin");

      if (!event.getParams().getBool("success")) {
      //ERROR
      String errorMsg;
      // The zone-full case is recognised only by the server's exact error text, ignoring case; any
      // other error gets the generic message. A successful login does nothing here.
      if (event.getParams().getString("error").equalsIgnoreCase("Sorry, this zone is full!")) {
      errorMsg = getString(R.string.sfs_login_error_zone_full);
      }
      else {
      errorMsg = getString(R.string.sfs_login_error_misc);
      }
      showFatalErrorDialog(errorMsg); }

     }

    /**
     * Can be called off the UI thread, as connectToServer does. Only the dialog creation is posted
     * to the UI thread; the hide calls run on the caller's thread.
     */
    private void showFatalErrorDialog(final String msg) {
    	printMethodName("showFatalErrorDialog");
    	// The hide helpers post their own Runnables, so this method may be called from the connect
    	// thread.
    	hideProgressDialog();
    	hideTerminationDialog();
    	zoomCardHide();
    	runOnUiThread(new Runnable() {
    		public void run() {
    			// closing the dialog ends the game screen
    			mTerminationDialog = DialogUtils.getDialog(BelratoGame.this, msg,
    					getString(R.string.ok), new View.OnClickListener() {
    				public void onClick(View v) {
    					shutDown();
    				}
    			});
    			mTerminationDialog.show();
    		}
    	});
    }



    /**
     * defaultZone is null until the first logOK sets it. A different zone means logout then login;
     * the same zone means the session is already in place, so only the room list is requested.
     */
    private void loginToZone() {
        printMethodName("loginToZone");
        if (mSFSClient != null) {
            if (mSFSClient.defaultZone == null) {
                // LOGIN IN ZONE
                mSFSClient.login(mSFSZoneName, mUserId, mPassword);
            } else if (!mSFSClient.defaultZone.equalsIgnoreCase(mSFSZoneName)) {
                // IF LOGGED IN, LOG OUT FIRST THEN LOGIN
                logoutFromZone();
                mSFSClient.login(mSFSZoneName, mUserId, mPassword);
            } else {
                // GET ROOM LIST
                mSFSClient.getRoomList();
            }

        } else {
            showFatalErrorDialog(getString(R.string.server_connect_failed_2));
        }
    }

    private void logoutFromZone() {
        printMethodName("logoutFromZone");
        Log.d("MY_LOG", "logoutFromZone");
        if (mSFSClient != null) {
            mSFSClient.logout();
        }
    }

    /**
     * With quick play, the extension picks the table through the QuickPlay request sent to
     * defaultConigRoom. Otherwise the last room the iterator returns that is not limbo, not
     * private and not full is joined; if none matches, nothing happens and the waiting dialog
     * stays up.
     */
    private void actionOnRoomListUpdate(SFSEvent event) {
        printMethodName("actionOnRoomListUpdate");
        if (mIsQuickPlay) {
            SFSObject sfsObject = new SFSObject();
            sfsObject.put("uAvatar", Utils.getPlayerImage(BelratoGame.this));
            mSFSClient.sendXtMessage(EXTENSION_NAME, "QuickPlay",
                    sfsObject, defaultConigRoom);
        } else {
            Map < Integer, Room > roomListMap = mSFSClient.getAllRooms();
            Set < Integer > roomListKeys = roomListMap.keySet();
            Iterator < Integer > roomListIterator = roomListKeys.iterator();

            int roomId = -1;
            while (roomListIterator.hasNext()) {
                Integer roomListKey = roomListIterator.next();
                Room room = roomListMap.get(roomListKey);
                if (room.isLimbo() == false && room.isPrivate() == false
                        && room.getUserCount() < room.getMaxUsers()) {
                    roomId = room.getId();
                }
            }
            if (roomId != -1) {
                goIntoRoom(roomId);
            }
        }
    }

    /**
     * After a failed join, both buttons of the low-cash dialog shut down and the first also opens
     * the purchase screen. Otherwise shutDown runs at once, which during a table switch only
     * empties the seats.
     */
    private void actionOnRoomLeft(SFSEvent event) {
        printMethodName("actionOnRoomLeft");
        if (jFailReceived) {
            jFailReceived = false;
            hideProgressDialog();
            zoomCardHide();
            DialogUtils.getDialog(this, getString(R.string.low_tp_cash), null,
                    getString(R.string.cancel),
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shutDown();
                            buyTpCashClicked(null);
                        }}, new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v){
                            shutDown();
                        }
                    });
        } else {
            shutDown();
        }
        // CLEAR LIST OF USERS IN CURRENT ROOM
        for (int i = 0; i < userListInCurrentRoom.length;i++) {
            // The slots become null; actionOnJoinRoom creates fresh ones on the next join.
            userListInCurrentRoom[i] = null;
        }
    }

    /**
     * Rebuilds the opponent list from the joined room, fills the local player's own details from
     * their room variables, draws each placed opponent, then sends "ready".
     */
    private void actionOnJoinRoom(SFSEvent event) {
        printMethodName("actionOnJoinRoom");
        Log.e("Method Call", "Action on Join Room");

        // A completed join ends a table switch, so leave events and cleanup act normally again.
        isSwitchClicked = false;
        for (int itr = 0; itr < 5; itr++) {
            userListInCurrentRoom[itr] = new UserListInRoom();
        }

        // Room joined successfully
        mRoom = (Room) event.getParams().get("room");
        // With fewer than three users a waiting dialog shows until a start or wait command hides
        // it.
        if (mRoom.getUserCount() < 3) {
            showProgressDialog(
                    getString(R.string.server_connect_wait_title),
                    getString(R.string.sfs_waiting_msg));
        }
        myUserDetails.setMyCurrentRoomId(mRoom.getId());

        Collection < User > usersInRoom = mRoom.getUserList().values();

        for (User user : usersInRoom) {
            // Users with player id -1 are not placed in a slot.
            if ((user.getId() != myUserDetails.getUserId())
                    && (user.getPlayerId() != -1)) {
                for (int itr1 = 0; itr1 < 5; itr1++) {
                    // The first slot with user id 0 takes the user; if all five are taken, the
                    // user is not shown.
                    if (userListInCurrentRoom[itr1].getUserId() == 0) {
                        // Found the first available position to place the user,
                        // place.
                        userListInCurrentRoom[itr1].setUserId(user.getId());
                        userListInCurrentRoom[itr1].setUserGUID(user.getName());
                        userListInCurrentRoom[itr1].setSeatId(user.getPlayerId());
                        Map < String, SFSVariable > vars = user.getVariables();
                        Set < String > keys = vars.keySet();
                        Iterator < String > i = keys.iterator();
                        while (i.hasNext()) {
                            String key = i.next();
                            SFSVariable var = vars.get(key);
                            String val = var.getValue();
                            // Variable names match ignoring case; score and iscore must parse as
                            // long numbers.
                            if (key.equalsIgnoreCase("score")) {
                                userListInCurrentRoom[itr1].setUserScore(Long.parseLong(val));
                            } else if (key.equalsIgnoreCase("iscore")) {
                                userListInCurrentRoom[itr1].setUserIScore(Long.parseLong(val));
                            } else if (key.equalsIgnoreCase("stats")) {
                                userListInCurrentRoom[itr1].setUserStats(val);
                            } else if (key.equalsIgnoreCase("displayName")) {
                                userListInCurrentRoom[itr1].setUserDisplayName(val);
                            } else if (key.equalsIgnoreCase("uAvatar")) {
                                userListInCurrentRoom[itr1].setUserDisplayImageLink(val);
                            }
                        }
                        break;
                    }
                }// FOR ITR1
            } else if (user.getId() == myUserDetails.getUserId()) {
                myUserDetails.setSeatId(user.getPlayerId());
                myUserDetails.setRelativeSeatId(0);
                Map < String, SFSVariable > vars = user.getVariables();
                Set < String > keys = vars.keySet();
                Iterator < String > i = keys.iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    SFSVariable var = vars.get(key);
                    String val = var.getValue();
                    if (key.equalsIgnoreCase("score")) {
                        myUserDetails.setUserScore(Long.parseLong(val));
                    } else if (key.equalsIgnoreCase("iscore")) {
                        myUserDetails.setUserIScore(Long.parseLong(val));
                    } else if (key.equalsIgnoreCase("stats")) {
                        myUserDetails.setUserStats(val);
                    } else if (key.equalsIgnoreCase("displayName")) {
                        myUserDetails.setUserDisplayName(val);
                    } else if (key.equalsIgnoreCase("uAvatar")) {
                        myUserDetails.setUserDisplayImageLink(val);
                    }
                }

                // Already on the UI thread here, because handleEvent posted this handler, so
                // runOnUiThread runs the block at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUsersLayoutArr[0].setVisibility(View.VISIBLE);
                        ((TextView) mUsersLayoutArr[0].findViewById(R.id.txt_user_name))
                                .setText(Utils.shortenName(myUserDetails
                                        .getUserFirstName()));
                        String imageUrl = myUserDetails.getUserDisplayImage();
                        // Volley loads the avatar into the seat picture, with profile_image_bg
                        // while loading and avatar_man on error.
                        mImageLoader.get(imageUrl, ImageLoader.getImageListener((ImageView) mUsersLayoutArr[0].
                                        findViewById(R.id.img_user_pic),
                                R.drawable.profile_image_bg,
                                R.drawable.avatar_man));

                    }
                });
            }
        }

        // setRelativeSeats gives each slot its relative seat; slots left at -1 are not drawn.
        for (int itr2 = 0; itr2 < 5; itr2++) {
            myUserDetails.setRelativeSeats(userListInCurrentRoom[itr2]);
            if(userListInCurrentRoom[itr2].getRelativeSeatId() != -1){
                setUserInterfaceInfo(userListInCurrentRoom[itr2]);
            }
        }

        // ready for game message
        SFSObject mSFSObject = new SFSObject();
        // The minimum credit is the entry amount plus 10, e.g. 110 for an entry of 100.
        mSFSObject.putNumber("minCreditLimit",
                (belratoClubDetails.getEntryAmount() + 10));
        mSFSObject.putNumber("entryAmt", belratoClubDetails.getEntryAmount());
        mSFSObject.put("playerSrc", Utils.getPlayerSrc(BelratoGame.this));
        mSFSObject.put("uAvatar", Utils.getPlayerImage(BelratoGame.this));
        mSFSClient.sendXtMessage(EXTENSION_NAME, "ready", mSFSObject,
                myUserDetails.getMyCurrentRoomId());


    }

    /**
     * Draws one opponent's seat: placeholder hidden, short first name, avatar from its URL and
     * status "waiting". Seats outside 1 to 5 are left alone.
     */
    private void setUserInterfaceInfo(final UserListInRoom userListInCurrentRoomTemp){
        printMethodName("setUserInterfaceInfo");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((userListInCurrentRoomTemp.getRelativeSeatId() >= 1)
                        && (userListInCurrentRoomTemp
                        .getRelativeSeatId() <= 5)) {
                    toggleUserFromTable(
                            mUsersLayoutArr[userListInCurrentRoomTemp
                                    .getRelativeSeatId()], true);
                    ((TextView) mUsersLayoutArr[userListInCurrentRoomTemp
                            .getRelativeSeatId()]
                            .findViewById(R.id.txt_user_name))
                            .setText(Utils
                                    .shortenName(userListInCurrentRoomTemp.getUserFirstName()));
                    String imageUrl = userListInCurrentRoomTemp.getUserDisplayImage();
                    mImageLoader.get(imageUrl, ImageLoader.getImageListener((ImageView) mUsersLayoutArr[userListInCurrentRoomTemp.getRelativeSeatId()].
                                    findViewById(R.id.img_user_pic),
                            R.drawable.avatar_man,
                            R.drawable.avatar_man));
                    ((TextView) mUsersLayoutArr[userListInCurrentRoomTemp
                            .getRelativeSeatId()].findViewById(R.id.txt_user_status))
                            .setText(getString(R.string.player_status_waiting));
                }

            }

        });
    }

    /**
     * Places a newcomer in the first vacant slot of this room, plays sound 1 and draws them;
     * events for other rooms are ignored.
     */
    private void actionOnUserEnterRoom(SFSEvent event) {
        printMethodName("actionOnUserEnterRoom");
        if (myUserDetails.getMyCurrentRoomId() == ((Integer) event
                .getParams().get("roomId")).intValue()) {
            User user = (User) event.getParams().get("user");

            for (int itr = 0; itr < 5; itr++) {
                if ((userListInCurrentRoom[itr].getUserId() == 0)
                        && (user.getId() != myUserDetails.getUserId())
                        && (user.getPlayerId() != -1)) {
                    // Last user had left, add a new user at his palce
                    // Found the first available position to place the user,
                    mSoundManager.playSound(1);
                    userListInCurrentRoom[itr].setUserId(user.getId());
                    userListInCurrentRoom[itr].setUserGUID(user.getName());
                    userListInCurrentRoom[itr].setSeatId(user.getPlayerId());
                    Map < String, SFSVariable > vars = user.getVariables();
                    Set < String > keys = vars.keySet();
                    Iterator < String > i = keys.iterator();
                    while (i.hasNext()) {
                        String key = i.next();
                        SFSVariable var = vars.get(key);
                        String val = var.getValue();
                        if (key.equalsIgnoreCase("score")) {
                            userListInCurrentRoom[itr].setUserScore(Long.parseLong(val));
                        } else if (key.equalsIgnoreCase("iscore")) {
                            userListInCurrentRoom[itr].setUserIScore(Long.parseLong(val));
                        } else if (key.equalsIgnoreCase("stats")) {
                            userListInCurrentRoom[itr].setUserStats(val);
                        } else if (key.equalsIgnoreCase("displayName")) {
                            userListInCurrentRoom[itr].setUserDisplayName(val);
                        } else if (key.equalsIgnoreCase("uAvatar")) {
                            userListInCurrentRoom[itr].setUserDisplayImageLink(val);
                        }
                    }
                    myUserDetails.setRelativeSeats(userListInCurrentRoom[itr]);

                    setUserInterfaceInfo(userListInCurrentRoom[itr]);
                    // A player who joins mid-hand is marked packed, so possibilityForShow and the
                    // count in enableMyButtons leave them out until the next start.
                    userListInCurrentRoom[itr].setPackedCards(true);
                    break;
                }
            }// FOR LOOP.
        }
    }

    /**
     * Ignored during a table switch. When the leaving name is this player's GUID, the local exit
     * path runs; otherwise the matching opponent's seat is hidden and the slot reset.
     */
    private void actionOnUserLeaveRoom(SFSEvent event) {
        printMethodName("actionOnUserLeaveRoom ,isSwitchClicked:"+isSwitchClicked);
        if(!isSwitchClicked) {
            if (myUserDetails != null
                    && (myUserDetails.getMyCurrentRoomId() == ((Integer) event.getParams().get("roomId")).intValue())) {
                if (myUserDetails.getUserGUID().equalsIgnoreCase(
                        (String) event.getParams().get("userName"))) {
                    // I HAVE LEFT THE ROOM MYSELF
                    resetUI();
                    leavingBelraTo();
                } else {
                    for (int itr = 0; itr < 5; itr++) {
                        if ((userListInCurrentRoom[itr].getRelativeSeatId() != -1)
                                && (userListInCurrentRoom[itr].getUserGUID()
                                .equalsIgnoreCase((String) event
                                        .getParams().get("userName")))) {
                            if ((userListInCurrentRoom[itr]
                                    .getRelativeSeatId() <= 5)
                                    && (userListInCurrentRoom[itr]
                                    .getRelativeSeatId() >= 1)) {
                                // Hide the particular user.
                                toggleUserFromTable(
                                        mUsersLayoutArr[userListInCurrentRoom[itr]
                                                .getRelativeSeatId()], false);
                                // Vacant values: user id 0 lets a newcomer reuse the slot,
                                // relative seat -1 stops it being drawn, and packed keeps it out
                                // of show checks.
                                userListInCurrentRoom[itr].setUserId(0);
                                userListInCurrentRoom[itr].setUserGUID("");
                                userListInCurrentRoom[itr]
                                        .setUserDisplayImageLink("");
                                userListInCurrentRoom[itr].setSeatId(-1);
                                userListInCurrentRoom[itr].setRelativeSeatId(-1);
                                userListInCurrentRoom[itr].setAddFriend(false);
                                userListInCurrentRoom[itr].setPackedCards(true);
                                break;
                            }// relative seat is valid
                        }// userlistinroom is equal to event
                    }// for loop
                }
            }
        }
    }

    private void actionOnLogKO(SFSEvent event) {
        printMethodName("actionOnLogKO");
        String message = getString(R.string.sfs_login_error_general);
        // Error code 202 selects the VIP login message; any other value keeps the general one.
        if (ibiboBelraToObj.vipLoginError == 202) {
            message = getString(R.string.sfs_login_error_vip);
        }
        showFatalErrorDialog(message);
    }

    /**
     * Stores the login reply. The GUID also serves as display name until room variables supply
     * one, and userId and defaultRoom must be numeric. Setting defaultZone here is what lets
     * loginToZone skip a second login later.
     */
    private void actionOnLogOK(SFSEvent event) {
        printMethodName("actionOnLogOK");
        myUserDetails.setUserGUID(ibiboBelraToObj.returnVariableString
                .get("guid"));
        myUserDetails
                .setUserDisplayName(ibiboBelraToObj.returnVariableString
                        .get("guid"));
        myUserDetails.setUserDisplayImageLink(Utils.getPlayerImage(BelratoGame.this));
        myUserDetails.setUserId(Integer.parseInt(ibiboBelraToObj.returnVariableString
                .get("userId")));
        defaultConigRoom = Integer.parseInt(ibiboBelraToObj.returnVariableString
                .get("defaultRoom"));
        belratoClubDetails.setClubVariables(ibiboBelraToObj.returnVariableString
                .get("combinedProperties"));
        // Must follow setClubVariables, since the panel shows the club's limits.
        fillTableInfo();
        myUserDetails.setMyNameOfClub(ibiboBelraToObj.returnVariableString
                .get("zone"));
        mSFSClient.defaultZone = ibiboBelraToObj.returnVariableString
                .get("zone");
        myUserDetails.setDailyBonus(ibiboBelraToObj.returnVariableString
                .get("dailyBonus"));

        showProgressDialog(getString(R.string.server_connect_wait_title),
                getString(R.string.sfs_wait_searching_table));
    }

    /**
     * Starts a hand: clears per-hand state, stores the dealt cards, charges the opening bet from
     * the local score, shows the pot and highlights the first turn.
     */
    private void actionOnStart(SFSEvent event) {
        printMethodName("actionOnStart");
        // A show stays unavailable until two unpacked players remain.
        belratoClubDetails.showPossible = false;
        if(!wakeLockVar.isHeld()){
            wakeLockVar.acquire();
        }
        hideProgressDialog();
        hideNotification();
        zoomCardHide();
        myUserDetails.setInGamePlayingTrue();
        for(int itr3 = 0;itr3<6;itr3++){
            ((TextView)mUsersLayoutArr[itr3].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_ready));
        }
        // Resets seen, blind and packed state and shows seat 0 face down with the see-cards
        // button.
        setGameVariablesForFreshGame();
        // Kept raw so a card switch request can send them back.
        myRanks = ibiboBelraToObj.returnVariableString.get("ranks");
        mySuits = ibiboBelraToObj.returnVariableString.get("suits");
        myUserDetails.setCardSeriesImage(
                ibiboBelraToObj.returnVariableString.get("ranks"),
                ibiboBelraToObj.returnVariableString.get("suits"));
        belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString
                .get("nextTurn")));
        highlightNextTurn = myUserDetails
                .getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());
        belratoClubDetails.setStakes(Long.parseLong(ibiboBelraToObj.returnVariableString
                .get("tableStakes")));
        myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString
                .get("betAmount")));
        // The bet comes off the local score at once, e.g. 1000 with a bet of 10 leaves 990.
        myUserDetails.setUserScore(myUserDetails.getUserScore()
                - myUserDetails.getMyBetAmount());
        ((TextView)findViewById(R.id.txt_cash_in_hand)).setText(""+myUserDetails.getUserScore());
        setPotValue();

        ((TextView)findViewById(R.id.txt_bet_amt)).setText(""+myUserDetails.getMyBetAmount());

        highlightNextTurn();

    }

    /**
     * Clears per-hand flags for the local player and every slot. Slots with a seat id start
     * unpacked and those without start packed, so possibilityForShow and enableMyButtons only
     * count real players. The switch-table button uses it too.
     */
    private void setGameVariablesForFreshGame(){
        printMethodName("setGameVariablesForFreshGame");
        myUserDetails.resetBlindPlayed();
        myUserDetails.resetCardSeen();
        myUserDetails.resetSideShowPlayed();
        setUnseenCards(true);
        ((ImageButton)findViewById(R.id.btn_chaal)).setImageResource(R.drawable.button_blind);
        for(int i=0;i<5;i++){
            userListInCurrentRoom[i].resetCardSeen();
            userListInCurrentRoom[i].resetUserGain();
            if(userListInCurrentRoom[i].getSeatId() != -1){
                userListInCurrentRoom[i].setPackedCards(false);
            }else{
                userListInCurrentRoom[i].setPackedCards(true);
            }
        }
        myUserDetails.setPackedCards(false);
        myUserDetails.resetCardSeen();
        myUserDetails.resetUserGain();

        findViewById(R.id.btn_raise).setEnabled(false);
        // Show flag off, so side-show requests bring up the wait toast again.
        belratoClubDetails.setShow(false);

        // Cleared here because possibilityForShow only fills slots still at -1.
        unpackedUser1 = -1;
        unpackedUserId1 = -1;
        unpackedUser2 = -1;
        unpackedUserId2 = -1;
    }

	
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
		// The server's report packs the named player, local or opponent.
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
		// Clears the sync-lost notice that Timer.onFinish shows, since a move shows the turn has
		// passed on. Calling equals on the string resource also copes with the null returned when
		// no notice is shown.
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
		if (!belratoClubDetails.exceedsBetLimit(Long.parseLong(ibiboBelraToObj.returnVariableString
				.get("betAmount")) * Integer
				.parseInt(ibiboBelraToObj.returnVariableString
						.get("blindStatus")))) {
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
		// The amount label is refreshed only when the turn comes to the local player.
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

	/**
	 * Applies a pack by any player: bet recomputed from betAmount times blindStatus under the cap,
	 * turn moved, packer marked packed, and show enabled when two players remain. The pot label is
	 * redrawn but its value is not changed.
	 */
	private void actionOnPack(SFSEvent event) {
		printMethodName("actionOnPack");
		setPotValue();
		if (!belratoClubDetails.exceedsBetLimit(Long
				.parseLong(ibiboBelraToObj.returnVariableString
						.get("betAmount")) * Integer
				.parseInt(ibiboBelraToObj.returnVariableString
						.get("blindStatus")))) {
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
				// A new turn closes any accept or reject prompt still open.
				if (mShowInviteDialog != null && mShowInviteDialog.isShowing()) {
					mShowInviteDialog.dismiss();
				}
				for (int i = 0; i < 5; i++) {
					if (userListInCurrentRoom[i].getRelativeSeatId() == highlightNextTurn) {
						// Whoever gets the turn is treated as still in the hand.
						userListInCurrentRoom[i].setPackedCards(false);
					}
				}
				// The notice area is cleared only when the local player takes part in the hand.
				if (myUserDetails.getInGamePlaying()) {
					hideNotification();
				}
				// Reset for every turn; only the seat 0 branch below sets it again.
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
						// Sound 4 and a 300 ms vibration mark the start of the local turn.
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

	/**
	 * Marks the given user packed, either the local player or every opponent slot with that id.
	 */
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
		// Local player unpacked: they fill the first slot as 6 and the first unpacked opponent
		// fills the second, e.g. with only index 3 unpacked, unpackedUser1 is 6 and unpackedUser2
		// is 3.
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
			// Local player packed: the first two unpacked opponents fill the slots in list order,
			// e.g. indices 0 and 2.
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

	/**
	 * Server resync of bet and turn. Either field at -1 leaves that part unchanged, while the pot
	 * label is redrawn and show is enabled when two players remain.
	 */
	public void actionOnUpdateTurns(SFSEvent event) {
		printMethodName("actionOnUpdateTurns");
		resetUI();
		setPotValue();
		// -1 means no new bet amount, and the current one is kept.
		if (Long.parseLong(ibiboBelraToObj.returnVariableString
				.get("betAmount")) != -1) {
			if (!belratoClubDetails.exceedsBetLimit(Long.parseLong(ibiboBelraToObj.returnVariableString
					.get("betAmount")) * Integer
					.parseInt(ibiboBelraToObj.returnVariableString
							.get("blindStatus")))) {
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

			// The animation moves by target minus start, e.g. start (100, 400) and target (500,
			// 200) move the chip by (400, -200) over 700 ms.
			TranslateAnimation animationTranslate = new TranslateAnimation(0, finalCenterX - startX, 0, finalCenterY - startY);
			animationTranslate.setDuration(700);

			// Random chip colour from oneOfFour.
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

			// The pile aims at the centre of the winner's seat on screen.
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


    /**
     * interval is the fan duration in ms: the player's own cards use 1000, and nextActivity passes
     * 1 so the winner's cards appear fanned almost at once.
     */
    private void showCardsAnimation(View card1, View card2, View card3, long interval) {
        try {
            printMethodName("showCardsAnimation");

            // Pivot is bottom-centre of each card (x 0.5, y 1.0 of its own size), so the left card
            // turns 30 degrees counter-clockwise and the right one 30 degrees clockwise about
            // their bases, fanning the hand open.
            RotateAnimation animationRotateRight = new RotateAnimation(0.0f, 30.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            RotateAnimation animationRotateLeft = new RotateAnimation(0.0f, -30.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    1.0f);
            animationRotateRight.setDuration(interval);
            animationRotateLeft.setDuration(interval);
            // Fill-after keeps both cards at their rotated angle once the animation ends instead
            // of snapping back.
            animationRotateLeft.setFillAfter(true);
            animationRotateRight.setFillAfter(true);

            // Only the outer cards move; card2 stays upright in the middle. A null card is
            // skipped, so a partial hand still animates.
            if (card1 != null) {
                card1.startAnimation(animationRotateLeft);

            }

            if (card3 != null) {
                card3.startAnimation(animationRotateRight);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks one of the four chip images with equal chance. randomGenerator must be set before the
     * first call.
     */
    public int oneOfFour() {
        printMethodName("oneOfFour");
        int[] chipID = {R.drawable.chip_blue, R.drawable.chip_dark_green, R.drawable.chip_light_green,
                R.drawable.chip_red};
        int randomInt = randomGenerator.nextInt(4);
        return chipID[randomInt];
    }

    private void actionOnScoreUpdate(SFSEvent event) {

        printMethodName("actionOnScoreUpdate");
        // Another player's score: update the first matching occupied slot and stop. If no slot
        // matches, nothing is changed.
        if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")) != myUserDetails.getUserId()) {
            for (int j = 0; j < 5; j++) {
                // Slots are null after a room left, so each one is checked here.
                if (userListInCurrentRoom[j] != null) {
                    if (userListInCurrentRoom[j].getUserId() == Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId"))) {

                        userListInCurrentRoom[j].resetUserStats(ibiboBelraToObj.returnVariableString.get("combinedStats"));
                        userListInCurrentRoom[j].setUserScore(Long.parseLong(ibiboBelraToObj.returnVariableString.get("score")));
                        return;
                    }
                }
            }

        } else {
            // Stats are only replaced when the event carries them. Score and bonus are always
            // taken.
            String combinedStats = ibiboBelraToObj.returnVariableString.get("combinedStats");
            if (combinedStats != null) {
                myUserDetails.resetUserStats(combinedStats);
            }
            myUserDetails.setUserScore(Long.parseLong(ibiboBelraToObj.returnVariableString.get("score")));
            myUserDetails.setExtraBonus(ibiboBelraToObj.returnVariableString.get("bonus"));

            ((TextView) findViewById(R.id.txt_cash_in_hand)).setText("" + myUserDetails.getUserScore());
        }

    }


    /**
     * Applies a player's see: the bet for the next turn is recomputed, and matching opponent seats
     * read cards seen.
     */
    private void actionOnSeen(SFSEvent event) {
        printMethodName("actionOnSeen");
        // Bet amount is betAmount times blindStatus, capped at the club limit. For example, 100 x
        // 2 = 200 is kept under a limit of 500, but becomes 150 under a limit of 150. The first
        // factor is a long, so the product is computed as a long.
        if (!belratoClubDetails.exceedsBetLimit(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")))) {

            myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                    Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
        } else {
            myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
        }


        // Every matching seat is marked seen. A zero user id marks a vacant seat and is never
        // matched. All five slots are read as non-null here.
        for (int itr3 = 0; itr3 < 5; itr3++) {
            if (userListInCurrentRoom[itr3].getUserId() != 0 && Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")) == userListInCurrentRoom[itr3].getUserId()) {
                userListInCurrentRoom[itr3].setCardSeen();
                setSeatSeen(userListInCurrentRoom[itr3].getRelativeSeatId());
            }
        }

    }


    /**
     * Replaces this user's hand with the new ranks and suits and charges the switch fee. If
     * parsing fails part way, the steps already done stay applied.
     */
    private void actionOnSwitch(SFSEvent event) {
        try {
            String r = ibiboBelraToObj.returnVariableString.get("ranks");

            String s = ibiboBelraToObj.returnVariableString.get("suits");

            String amount = ibiboBelraToObj.returnVariableString.get("switchAmount");

            myUserDetails.setCardSeriesImage(r, s);
            myRanks = r;
            mySuits = s;

            // The card series is a "#"-separated list, one entry per card.
            String[] cardArrayTemp = myUserDetails.getCardSeriesImage().split("#");

            setSwitchCards(cardArrayTemp);

            long switchAmount = Long.parseLong(amount);

            // Example: a score of 5000 and a switch amount of 200 leave 4800 in hand.
            long cashInHand = myUserDetails.getUserScore() - switchAmount;

            myUserDetails.setUserScore(cashInHand);

            ((TextView) findViewById(R.id.txt_cash_in_hand)).setText("" + myUserDetails.getUserScore());

            // The switch button is shown again 1000 ms later, posted on the button's own queue.
            mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(View.VISIBLE);
                }
            }, 1000);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void displayToast(String toastString) {
        // Cancel any toast still on screen, so a new message replaces it rather than queueing
        // behind it.
        killToast();
        if (this != null) {
            toast = Toast.makeText(this, toastString, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    public void killToast() {
        if (toast != null) {
            toast.cancel();
        }
    }


    private void setSeatSeen(int tempRelativeSeat) {
        // Only seats 1 to 5 are updated; seat 0, this user's own seat, is left alone.
        if (tempRelativeSeat >= 1 && tempRelativeSeat <= 5) {
            ((TextView) mUsersLayoutArr[tempRelativeSeat].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_cards_seen));
        }
    }

    /**
     * The pot label reads "Rs. " and the stake total, e.g. "Rs. 350".
     */
    private void setPotValue() {
        printMethodName("setPotValue");
        ((TextView) findViewById(R.id.txt_pot_value)).setText("Rs. " + belratoClubDetails.getStakes());

    }

    /**
     * Adds the parsed amount to the pot. A value that is not numeric is ignored and the pot stays
     * as it was.
     */
    private void increasePotValue(String value) {
        try {
            // e.g. "200" adds 200 to the pot, while "abc" fails to parse and is ignored.
            belratoClubDetails.setStakes(belratoClubDetails.getStakes() + Integer.parseInt(value));

            ((TextView) findViewById(R.id.txt_pot_value)).setText("Rs. " + belratoClubDetails.getStakes());
        } catch (Exception e) {
        }


    }

    /**
     * Dispatches on the "type" variable: invite, accept, reject or impossible. Any other type
     * changes nothing.
     */
    private void actionOnShow(SFSEvent event) {
        printMethodName("actionOnShow");
        if (ibiboBelraToObj.returnVariableString.get("type").equals("invite")) {

            // On an invite, the previous bet goes into the pot before the seat labels are updated.
            belratoClubDetails.setLastBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
            belratoClubDetails.setStakes(belratoClubDetails.getStakes() + belratoClubDetails.getLastBetAmount());
            setPotValue();

            // Invite aimed at this user: remember the initiator's slot, show their call amount on
            // their seat, then ask whether to accept.
            if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("target")) == myUserDetails.getUserId()) {
                for (int itr3 = 0; itr3 < 5; itr3++) {
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId1 = itr3;

                        ((TextView) mUsersLayoutArr[userListInCurrentRoom[itr3].getRelativeSeatId()]
                                .findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_chaal) + Utils.formatMoney(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet"))));
                        break;
                    }
                }
                // The prompt names the initiator found above; getShowCardInvitationDialog reads
                // showCardsUserId1.
                mShowInviteDialog = getShowCardInvitationDialog();
                mShowInviteDialog.show();
            } else if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == myUserDetails.getUserId()) {

                ((TextView) mUsersLayoutArr[0]
                        .findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_chaal) + Utils.formatMoney(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet"))));
            }
        } else if (ibiboBelraToObj.returnVariableString.get("type").equals("accept")) {
            // Last turn must be taken from highlightNextTurn before it is overwritten below, so
            // the chip animation plays at the seat that just acted.
            belratoClubDetails.setLastTurn(highlightNextTurn);
            showChipAnimation(belratoClubDetails.getLastTurn());
            belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
            highlightNextTurn = myUserDetails.getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());


            if (!belratoClubDetails.exceedsBetLimit(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                    Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")))) {

                myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                        Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
            } else {
                myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
            }

            if (highlightNextTurn == 0) {
                ((TextView) findViewById(R.id.txt_bet_amt)).setText("" + myUserDetails.getMyBetAmount());
            }

            belratoClubDetails.setLastBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));

            // The cards revealed are the opponent's. If this user started the show they belong to
            // the target, otherwise to the initiator.
            if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("winnerid")) == myUserDetails.getUserId()) {
                int itr3 = 0;
                for (itr3 = 0; itr3 < 5; itr3++) {
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("loserid")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId2 = itr3;

                        if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == myUserDetails.getUserId()) {
                            userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("targetranks"),
                                    ibiboBelraToObj.returnVariableString.get("targetsuits"));
                        } else {
                            userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("initiatorranks"),
                                    ibiboBelraToObj.returnVariableString.get("initiatorsuits"));
                        }

                        ((TextView) mUsersLayoutArr[userListInCurrentRoom[itr3].getRelativeSeatId()].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_packd));
                        userListInCurrentRoom[itr3].setPackedCards(true);

                        break;
                    }

                }
                // The winner dialog also marks the loser's slot packed.
                mShowDialog = getShowCardWinnerDialog(showCardsUserId2);
                mShowDialog.show();
            } else if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("loserid")) == myUserDetails.getUserId()) {
                // The loser can no longer switch cards, so the button is hidden.
                mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(View.GONE);
                int itr3 = 0;
                for (itr3 = 0; itr3 < 5; itr3++) {
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("winnerid")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId1 = itr3;
                        if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == myUserDetails.getUserId()) {
                            userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("targetranks"),
                                    ibiboBelraToObj.returnVariableString.get("targetsuits"));
                        } else {
                            userListInCurrentRoom[itr3].setCardSeriesImage(ibiboBelraToObj.returnVariableString.get("initiatorranks"),
                                    ibiboBelraToObj.returnVariableString.get("initiatorsuits"));
                        }

                        break;
                    }

                }
                // The loser dialog marks the local player packed and shows seat 0 face down.
                mShowDialog = getShowCardLoserDialog(showCardsUserId1);
                mShowDialog.show();
            } else {

                // Bystander case: no break, because both the winner and the loser slots must be
                // found in the same pass.
                for (int itr3 = 0; itr3 < 5; itr3++) {
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("winnerid")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId1 = itr3;
                    }
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("loserid")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId2 = itr3;

                        ((TextView) mUsersLayoutArr[userListInCurrentRoom[itr3].getRelativeSeatId()].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_packd));
                        userListInCurrentRoom[itr3].setPackedCards(true);
                    }
                }
                // Only players still in the hand see the result dialog.
                if (myUserDetails.getInGamePlaying()) {
                    mShowDialog = getShowCardOtherDialog(showCardsUserId1, showCardsUserId2);
                    mShowDialog.show();
                }
            }
            // With exactly two unpacked players left, show is allowed on the next turn.
            if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("unpacked")) == 2) {
                // if show is possible in the next turn. Then enable show/sideshow buttons
                possibilityForShow();
                belratoClubDetails.setShow(true);
            }
            highlightNextTurn();

        } else if (ibiboBelraToObj.returnVariableString.get("type").equals("reject")) {
            // A reject also moves the turn and animates a chip from the seat that acted, but no
            // cards are revealed and the pot total stays as it was.
            belratoClubDetails.setLastTurn(highlightNextTurn);
            showChipAnimation(belratoClubDetails.getLastTurn());
            belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
            highlightNextTurn = myUserDetails.getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());

            if (!belratoClubDetails.exceedsBetLimit(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                    Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")))) {

                myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                        Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
            } else {
                myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
            }

            if (highlightNextTurn == 0) {
                ((TextView) findViewById(R.id.txt_bet_amt)).setText("" + myUserDetails.getMyBetAmount());
            }

            belratoClubDetails.setLastBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
            // The rejection notice goes to the targeted player, and never when a user targets
            // themselves.
            if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) != myUserDetails.getUserId() &&
                    Integer.parseInt(ibiboBelraToObj.returnVariableString.get("target")) == myUserDetails.getUserId()) {
                for (int itr3 = 0; itr3 < 5; itr3++) {
                    if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("target")) == userListInCurrentRoom[itr3].getUserId()) {
                        showCardsUserId2 = itr3;
                        break;
                    }

                }
                Context context = getApplicationContext();
                CharSequence text = getString(R.string.sideshow_rejected);
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
            highlightNextTurn();
        } else if (ibiboBelraToObj.returnVariableString.get("type").equals("impossible")) {
            // An impossible side show still adds the previous bet to the pot.
            belratoClubDetails.setLastTurn(highlightNextTurn);
            showChipAnimation(belratoClubDetails.getLastTurn());

            belratoClubDetails.setNextTurn(Integer.parseInt(ibiboBelraToObj.returnVariableString.get("nextTurn")));
            highlightNextTurn = myUserDetails.getRelativeSeatToHighLight(belratoClubDetails.getNextTurn());
            belratoClubDetails.setLastBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));
            belratoClubDetails.setStakes(belratoClubDetails.getStakes() + belratoClubDetails.getLastBetAmount());
            setPotValue();

            if (!belratoClubDetails.exceedsBetLimit(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                    Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")))) {

                myUserDetails.setMyBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("betAmount")) *
                        Integer.parseInt(ibiboBelraToObj.returnVariableString.get("blindStatus")));
            } else {
                myUserDetails.setMyBetAmount(belratoClubDetails.getMaxBetLimit());
            }

            if (highlightNextTurn == 0) {
                ((TextView) findViewById(R.id.txt_bet_amt)).setText("" + myUserDetails.getMyBetAmount());
            }

            belratoClubDetails.setLastBetAmount(Long.parseLong(ibiboBelraToObj.returnVariableString.get("previousBet")));

            // Only the player who asked for the side show is told it was not possible.
            if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("initiator")) == myUserDetails.getUserId()) {
                Context context = getApplicationContext();
                CharSequence text = getString(R.string.sideshow_blind_not_possible);
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
            highlightNextTurn();

        }
    }


    /*
     * method to show chips animation when the game moves into win state using
     * the object userId. This method uses the seat number and moves the
     * corresponding chips to winner.
     */
    private void actionOnGameOver(SFSEvent evt) {
        printMethodName("actionOnGameOver");
        // Chat picker, drawer, sticker picker and zoom view close so the results are visible.
        findViewById(R.id.chat_window).setVisibility(View.INVISIBLE);
        hideDrawer();
        hideSticker();
        zoomCardHide();
        mUsersLayoutArr[0].findViewById(R.id.btn_switch_cards).setVisibility(
                View.GONE);

        // The last turn's arc is cleared and its countdown stopped, so no timeout fires after the
        // hand is over.
        if (turnTimeCounter != null) {
            // Dismiss turn timer if threre is any
            PieChartImageView currentTurnPic = (PieChartImageView) mCurrentTurnUser
                    .findViewById(R.id.img_user_pic);
            currentTurnPic.addBorderArc(0, 100);

            turnTimeCounter.cancel();
        }

        if (rAbuseTimeCounter != null) {
            // Dismiss abuse timer if threre is any

            rAbuseTimeCounter.cancel();
        }

        // Stored for nextActivity and getFinalShowCard, which run later from WaitForNextGameTimer
        // and checkForcedShow.
        belratoClubDetails.setGameOverStats(ibiboBelraToObj.returnVariableString.get("gOverStats"));
        belratoClubDetails.setOppId(ibiboBelraToObj.returnVariableString.get("oppId"));
        View winnerView;
        if (Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId")) == myUserDetails
                .getUserId()) {
            belratoClubDetails.setwinnerId(0);
            belratoClubDetails.setWinnerName(Utils.shortenName(myUserDetails.getUserFirstName()));
            belratoClubDetails.setWinnerImage(myUserDetails.getUserDisplayImage());
            // The local winner gets the pot added at once, e.g. 900 plus a pot of 300 gives 1200;
            // nextActivity later sets the score from the server's stats when this player's entry
            // is found.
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
            // winnerId holds the opponent's relative seat, so the chips fly to that seat view.
            winnerView = mUsersLayoutArr[belratoClubDetails.getwinnerId()];
        }
        // Every seat, the local one included, reads "waiting" until the next start.
        for (int i = 0; i < 6; i++) {
            TextView userStatus = (TextView) mUsersLayoutArr[i]
                    .findViewById(R.id.txt_user_status);
            userStatus.setText(getString(R.string.player_status_waiting));
        }
        showChipAnimationForWinner(winnerView);

        // Starts the 15 s countdown to the next hand and may show the final show dialog.
        checkForcedShow();

    }

    /*
     * Join failed; when switching tables, offer to buy more cash.
     */
    private void actionOnJFail(SFSEvent evt) {
        printMethodName("actionOnJFail");
        // actionOnRoomLeft reads this flag to offer more cash before shutting down.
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


    /**
     * Builds the accept or reject prompt for the target of a side show; the initiator is the slot
     * at showCardsUserId1, which actionOnShow sets just before.
     */
    private Dialog getShowCardInvitationDialog() {

        printMethodName("getShowCardInvitationDialog");

        // Any earlier show result or invite dialog is closed first.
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

        // Not cancellable, so the player must accept or reject.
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
                mSFSObject.putNumber("code", ACCEPT_SHOWCARDS);
                mSFSObject.putNumber("t", belratoClubDetails.getNextTurn());
                // Signed text is -1#1#nextTurn#oppId#userId, e.g. -1#1#3#17#42 for next turn 3,
                // opponent 17 and user 42.
                String signSource = "" + -1 + "#" + ACCEPT_SHOWCARDS + "#"
                        + belratoClubDetails.getNextTurn() + "#"
                        + userListInCurrentRoom[showCardsUserId1].getUserId() + "#"
                        + myUserDetails.getUserId();
                String signature = Utils.getMD5(signSource);
                mSFSObject.put("msg", signature);
                dialog.dismiss();
                mSFSClient.sendXtMessage(EXTENSION_NAME,
                        "show", mSFSObject,
                        myUserDetails.getMyCurrentRoomId());
                // An accept resets the reject count, so the full number of rejects is available
                // again.
                myUserDetails.resetSideShowPlayed();
            }
        });

        // getSideShowPlayed counts rejects. Under the limit a reject is sent and counted; at the
        // limit the reject is sent as an accept instead, e.g. with a limit of 2 the third reject
        // becomes an accept.
        buttonReject.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // On reject button, send Code 2 to server for the opponenet id
                // to player
                if (myUserDetails.getSideShowPlayed() < belratoClubDetails
                        .getMaxSideShowReject()) {

                    SFSObject mSFSObject = new SFSObject();
                    mSFSObject.putNumber("code", REJECT_SHOWCARDS);
                    mSFSObject.putNumber("oppId",
                            userListInCurrentRoom[showCardsUserId1].getUserId());
                    mSFSObject.putNumber("t", belratoClubDetails.getNextTurn());
                    mSFSObject.putNumber("amt", -1);
                    // Signed as for accept but with code 2, e.g. -1#2#3#17#42.
                    String signSource = "" + -1 + "#" + REJECT_SHOWCARDS + "#"
                            + belratoClubDetails.getNextTurn() + "#"
                            + userListInCurrentRoom[showCardsUserId1].getUserId() + "#"
                            + myUserDetails.getUserId();
                    String signature = Utils.getMD5(signSource);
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
                    mSFSObject.putNumber("code", ACCEPT_SHOWCARDS);
                    mSFSObject.putNumber("t", belratoClubDetails.getNextTurn());
                    String signSource = "" + -1 + "#" + ACCEPT_SHOWCARDS + "#"
                            + belratoClubDetails.getNextTurn() + "#"
                            + userListInCurrentRoom[showCardsUserId1].getUserId() + "#"
                            + myUserDetails.getUserId();
                    String signature = Utils.getMD5(signSource);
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

    /**
     * Starts the 15 s between-hands countdown, ticking every second, and picks the end-of-hand
     * notice from forcedShow: 0 with an opponent id other than -1 shows the final show dialog, 1
     * and 2 show toasts, and any other case shows nothing.
     */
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
            // Makes WaitForNextGameTimer hold back the winner screen until less than 12 s remain,
            // leaving time to see the show cards.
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

	/**
	 * Shows the winner screen after a hand, called once per countdown by WaitForNextGameTimer. It
	 * closes panels and dialogs, clears bubbles and leftover chips, names the winner, then reads
	 * the game-over stats to set this player's gain and score and to show the winner's cards.
	 */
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

		// Bubbles are detached here but stay listed until their delayed removal.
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

        // Entries are split by ';' and fields by '%': field 0 is the user id, 1 is 1 for the
        // winner, 2 the gain, 3 the new score, and 4 and 5 the cards. E.g. "42%1%300%1200%R%S"
        // makes user 42 the winner with gain 300 and score 1200.
        String[] gOverStats = belratoClubDetails.getGameOverStats().split(";");
        String[] winnerString = null;
        for (int i = 0; i < gOverStats.length; i++) {

            String[] gOverStatsIndividual = gOverStats[i].split("%");
            // If several entries are marked 1, the last one is shown.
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

            TextView winnerEarning = (TextView) findViewById(R.id.txt_winner_earning);
            winnerEarning.setText("Rs. " + winnerString[2]);

            // findCardSeriesImage turns the rank and suit fields into the same '#'-separated
            // drawable names used for the local hand.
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

        // Seat 0 is left face down with its status shown, and the buttons stay off until the next
        // start.
        setUnseenCards(false);
        disableMyButtons();
    }

    /**
     * Back closes the topmost overlay, in the order chat, drawer, sticker picker and zoomed cards;
     * only with none of them open does it ask whether to quit.
     */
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
                            // Both run: leavingBelraTo sends the leave, and shutDown cleans up at
                            // once without waiting for the reply.
                            leavingBelraTo();
                            shutDown();
                        }
                    }, 
                    null,
                    new OnClickListener() {
						// The third button opens this app's store listing and, 2 s later, asks the
						// server for the rate-us credit while a progress dialog shows.
						public void onClick(final View v) {
							
							Intent in = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=belrato.com.tp"));

							in.setPackage("com.android.vending");
							startActivity(in);

							showProgressDialog(
									getString(R.string.server_connect_wait_title),
									getString(R.string.server_connect_wait_msg));
							// Posted on the clicked view to run 2000 ms later; any exception while
							// setting up the request is ignored.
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

    /**
     * Posted to the UI thread. While a progress dialog is showing nothing changes, so the first
     * message stays. The dialog cannot be cancelled, so Back on key release is forwarded to
     * onBackPressed instead.
     */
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
    
    /**
     * Also hides the progress dialog, so a notice replaces the waiting dialog.
     */
    public void showNotification(final String message) {
    	runOnUiThread(new Runnable() {
	    	public void run() {
	    		hideProgressDialog();
	    		findViewById(R.id.txt_notification_area).setVisibility(View.VISIBLE);
	    		((TextView) findViewById(R.id.txt_notification_area)).setText(message);
	    	}
    	});	
    }

    public void hideNotification() {
    	runOnUiThread(new Runnable() {
	    	public void run() {
	    		findViewById(R.id.txt_notification_area).setVisibility(View.GONE);
	    		((TextView) findViewById(R.id.txt_notification_area)).setText("");
	    	}
    	});	
    }
    
    /**
     * Returns null when the notice area is hidden, so callers call equals on a known string rather
     * than on this result.
     */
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


	/**
	 * Builds, without showing, the result dialog for when the local user lost the show to the
	 * player at showCardsUserId1loc. The opponent fills the winner side and the local user the
	 * loser side. The caller shows the returned dialog.
	 */
	private Dialog getShowCardLoserDialog(final int showCardsUserId1loc) {
		printMethodName("getShowCardLoserDialog");
		// Each builder first dismisses any open show or invite dialog before making the new one.
		hideShowDialog();
		Resources res = getResources();
		// In both result dialogs, the name formatted into SideShowAcceptMsg is the loser's.
		String showCardsInvitationString = String.format(res.getString(R.string.SideShowAcceptMsg),
				Utils.shortenName(myUserDetails.getUserFirstName()));
		CharSequence styledInvitationMessage = Html.fromHtml(showCardsInvitationString);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.accept_sideshow);
		TextView textSSMsg = (TextView) dialog.findViewById(R.id.SSMsg);
		textSSMsg.setText(styledInvitationMessage);

		TextView textUser1 = (TextView) dialog.findViewById(R.id.SSusername01);
		textUser1.setText(Utils.shortenName(userListInCurrentRoom[showCardsUserId1loc].getUserFirstName()));
		TextView textUser2 = (TextView) dialog.findViewById(R.id.SSusername02);
		textUser2.setText(Utils.shortenName(myUserDetails.getUserFirstName()));
		ImageView imageUser1 = (ImageView) dialog.findViewById(R.id.SSuserpic01);
		String imageURL1 = userListInCurrentRoom[showCardsUserId1loc].getUserDisplayImage();
		mImageLoader.get(imageURL1,
				ImageLoader.getImageListener(imageUser1, R.drawable.avatar_man, R.drawable.avatar_man));


		ImageView imageUser2 = (ImageView) dialog.findViewById(R.id.SSuserpic02);
		String imageURL2 = myUserDetails.getUserDisplayImage();
		mImageLoader.get(imageURL2,
				ImageLoader.getImageListener(imageUser2, R.drawable.avatar_man, R.drawable.avatar_man));


		// Card strings are '#'-separated drawable names. Fewer than three parts throws
		// ArrayIndexOutOfBoundsException below.
		String[] winnerCard = userListInCurrentRoom[showCardsUserId1loc].getCardSeriesImage().split("#");
		String[] loserCard = myUserDetails.getCardSeriesImage().split("#");

		// Card images for winner and loser
		ImageView imageCardW1 = (ImageView) dialog.findViewById(R.id.SSWCard1);
		ImageView imageCardW2 = (ImageView) dialog.findViewById(R.id.SSWCard2);
		ImageView imageCardW3 = (ImageView) dialog.findViewById(R.id.SSWCard3);
		ImageView imageCardL1 = (ImageView) dialog.findViewById(R.id.SSLCard1);
		ImageView imageCardL2 = (ImageView) dialog.findViewById(R.id.SSLCard2);
		ImageView imageCardL3 = (ImageView) dialog.findViewById(R.id.SSLCard3);


		// getIdentifier returns 0 for a name with no matching drawable.
		imageCardW1.setImageResource(getResources().getIdentifier(winnerCard[0], "drawable", getPackageName()));
		imageCardW2.setImageResource(getResources().getIdentifier(winnerCard[1], "drawable", getPackageName()));
		imageCardW3.setImageResource(getResources().getIdentifier(winnerCard[2], "drawable", getPackageName()));

		imageCardL1.setImageResource(getResources().getIdentifier(loserCard[0], "drawable", getPackageName()));
		imageCardL2.setImageResource(getResources().getIdentifier(loserCard[1], "drawable", getPackageName()));
		imageCardL3.setImageResource(getResources().getIdentifier(loserCard[2], "drawable", getPackageName()));


		((TextView) (mUsersLayoutArr[0].findViewById(R.id.txt_user_status))).setText(getString(R.string.player_status_packd));
		myUserDetails.setPackedCards(true);
		setUnseenCards(false);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);



		Button buttonOK = (Button) dialog.findViewById(R.id.SSCardResultOK);

		buttonOK.setEnabled(true);
		buttonOK.setVisibility(View.VISIBLE);

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		return dialog;
	}

	/**
	 * Mirror of getShowCardLoserDialog: the local user is the winner, and the player at
	 * showCardsUserId2local is the loser, whose seat layout and record are marked packed. Unseen
	 * state is left alone here.
	 */
	private Dialog getShowCardWinnerDialog(final int showCardsUserId2local) {
		printMethodName("getShowCardWinnerDialog");
		hideShowDialog();
		Resources res = getResources();
		String showCardsInvitationString = String.format(res.getString(R.string.SideShowAcceptMsg),
				Utils.shortenName(userListInCurrentRoom[showCardsUserId2local].getUserFirstName()));

		CharSequence styledInvitationMessage = Html.fromHtml(showCardsInvitationString);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.accept_sideshow);
		TextView textSSMsg = (TextView) dialog.findViewById(R.id.SSMsg);
		textSSMsg.setText(styledInvitationMessage);

		TextView textUser1 = (TextView) dialog.findViewById(R.id.SSusername01);
		textUser1.setText(Utils.shortenName(myUserDetails.getUserFirstName()));
		TextView textUser2 = (TextView) dialog.findViewById(R.id.SSusername02);
		textUser2.setText(Utils.shortenName(userListInCurrentRoom[showCardsUserId2local].getUserFirstName()));
		ImageView imageUser1 = (ImageView) dialog.findViewById(R.id.SSuserpic01);
		String imageURL1 = myUserDetails.getUserDisplayImage();
		mImageLoader.get(imageURL1,
				ImageLoader.getImageListener(imageUser1, R.drawable.avatar_man, R.drawable.avatar_man));



		ImageView imageUser2 = (ImageView) dialog.findViewById(R.id.SSuserpic02);
		String imageURL2 = userListInCurrentRoom[showCardsUserId2local].getUserDisplayImage();
		mImageLoader.get(imageURL2,
				ImageLoader.getImageListener(imageUser2, R.drawable.avatar_man, R.drawable.avatar_man));


		String[] winnerCard = myUserDetails.getCardSeriesImage().split("#");
		String[] loserCard = userListInCurrentRoom[showCardsUserId2local].getCardSeriesImage().split("#");


		ImageView imageCardW1 = (ImageView) dialog.findViewById(R.id.SSWCard1);
		ImageView imageCardW2 = (ImageView) dialog.findViewById(R.id.SSWCard2);
		ImageView imageCardW3 = (ImageView) dialog.findViewById(R.id.SSWCard3);
		ImageView imageCardL1 = (ImageView) dialog.findViewById(R.id.SSLCard1);
		ImageView imageCardL2 = (ImageView) dialog.findViewById(R.id.SSLCard2);
		ImageView imageCardL3 = (ImageView) dialog.findViewById(R.id.SSLCard3);

		((TextView) (mUsersLayoutArr[userListInCurrentRoom[showCardsUserId2local].getRelativeSeatId()].findViewById(R.id.txt_user_status))).setText(getString(R.string.player_status_packd));
		userListInCurrentRoom[showCardsUserId2local].setPackedCards(true);


		imageCardW1.setImageResource(getResources().getIdentifier(winnerCard[0], "drawable", getPackageName()));
		imageCardW2.setImageResource(getResources().getIdentifier(winnerCard[1], "drawable", getPackageName()));
		imageCardW3.setImageResource(getResources().getIdentifier(winnerCard[2], "drawable", getPackageName()));

		imageCardL1.setImageResource(getResources().getIdentifier(loserCard[0], "drawable", getPackageName()));
		imageCardL2.setImageResource(getResources().getIdentifier(loserCard[1], "drawable", getPackageName()));
		imageCardL3.setImageResource(getResources().getIdentifier(loserCard[2], "drawable", getPackageName()));

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);



		Button SSA_buttonOK = (Button) dialog.findViewById(R.id.SSCardResultOK);
		SSA_buttonOK.setEnabled(true);
		SSA_buttonOK.setVisibility(View.VISIBLE);
		SSA_buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		return dialog;
	}
	/**
	 * Method to create other dialog using custom layout for others show ( getting show request for non playing user)
	 */

	private Dialog getShowCardOtherDialog(final int showCardsUserId1local , final int showCardsUserId2local) {
		printMethodName("getShowCardOtherDialog");

		hideShowDialog();

		Resources res = getResources();
		String showCardsInvitationString = String.format(res.getString(R.string.SideShowAcceptMsg),
				Utils.shortenName(userListInCurrentRoom[showCardsUserId2local].getUserFirstName()));
		CharSequence styledInvitationMessage = Html.fromHtml(showCardsInvitationString);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.others_sideshow);
		TextView textSSMsg = (TextView) dialog.findViewById(R.id.SSMsg);
		textSSMsg.setText(styledInvitationMessage);

		TextView textUser1 = (TextView) dialog.findViewById(R.id.SSusername01);
		textUser1.setText(Utils.shortenName(userListInCurrentRoom[showCardsUserId1local].getUserFirstName()));
		TextView textUser2 = (TextView) dialog.findViewById(R.id.SSusername02);
		textUser2.setText(Utils.shortenName(userListInCurrentRoom[showCardsUserId2local].getUserFirstName()));
		ImageView imageUser1 = (ImageView) dialog.findViewById(R.id.SSuserpic01);
		String imgURL1 = userListInCurrentRoom[showCardsUserId1local].getUserDisplayImage();
		mImageLoader.get(imgURL1,
				ImageLoader.getImageListener(imageUser1, R.drawable.avatar_man, R.drawable.avatar_man));


		ImageView imageUser2 = (ImageView) dialog.findViewById(R.id.SSuserpic02);
		String imgURL2 = userListInCurrentRoom[showCardsUserId2local].getUserDisplayImage();
		mImageLoader.get(imgURL2,
				ImageLoader.getImageListener(imageUser2, R.drawable.avatar_man, R.drawable.avatar_man));


		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);



		// The others_sideshow layout shows no cards. Accept and reject are hidden and disabled, so
		// OK is the only button.
		Button buttonAccept = (Button) dialog.findViewById(R.id.SSAButton);
		Button buttonReject = (Button) dialog.findViewById(R.id.SSRButton);

		Button buttonOK = (Button) dialog.findViewById(R.id.SSOKButton);
		buttonOK.setEnabled(true);
		buttonOK.setVisibility(View.VISIBLE);


		buttonAccept.setEnabled(false);
		buttonAccept.setVisibility(View.INVISIBLE);

		buttonReject.setEnabled(false);
		buttonReject.setVisibility(View.INVISIBLE);

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Builds the final show result from the server's variables and the game-over stats, without
	 * showing it. Throws NumberFormatException if "oppId" or "userId" is missing or not numeric.
	 */
	private Dialog getFinalShowCard() {
		printMethodName("getFinalShowCard");

		final Dialog dialog;
		int loserId = Integer.parseInt(ibiboBelraToObj.returnVariableString.get("oppId") );
		int winnerId = Integer.parseInt(ibiboBelraToObj.returnVariableString.get("userId") );

		String winnerCards = null;
		String loserCards = null;
		UserListInRoom winnerUser = null;
		UserListInRoom loserUser = null;



		if( myUserDetails.getUserId() == winnerId ) {

			// MyUserDetails can stand in for a room entry here, since it is assigned to a
			// UserListInRoom.
			winnerUser = myUserDetails;
		}
		else if( myUserDetails.getUserId() == loserId ) {

			loserUser = myUserDetails;
		}

		// This runs after the myUserDetails check, so a room entry with the same id replaces that
		// match. Every one of the five slots must be non-null here, since each one is read.
		for( int iterator = 0 ; iterator <userListInCurrentRoom.length ; iterator++ ) {

			int tempUserId = userListInCurrentRoom[iterator].getUserId();

			if( tempUserId == winnerId  )  {winnerUser = userListInCurrentRoom[iterator]; }
			if( tempUserId == loserId   )  {loserUser  = userListInCurrentRoom[iterator]; }


		}

		// Stats entries are split by ';' and their fields by '%'. Field 0 is the user id, and
		// fields 4 and 5 go to findCardSeriesImage. Field 0 is parsed for every entry, so an empty
		// stats string (one empty entry) throws NumberFormatException. A matching entry needs at
		// least six fields.
		String[] tempGameOverStats = belratoClubDetails.getGameOverStats().split(";");

		for( int i=0 ;i <tempGameOverStats.length ; i++ )
		{

			String[] gOverStatsIndividual = tempGameOverStats[i].split("%");

			if( Integer.parseInt(gOverStatsIndividual[0] )  == winnerId ){

				winnerCards =  myUserDetails.findCardSeriesImage(gOverStatsIndividual[4] , gOverStatsIndividual[5]);

			}
			else if( Integer.parseInt(gOverStatsIndividual[0] )  == loserId ){

				loserCards =  myUserDetails.findCardSeriesImage(gOverStatsIndividual[4] , gOverStatsIndividual[5]);

			}


		}


		String showCardsInvitationString = getString(R.string.sideshow_title);
		CharSequence styledInvitationMessage = Html.fromHtml(showCardsInvitationString);


		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


		dialog.setContentView(R.layout.accept_sideshow);

		TextView textSSMsg = (TextView) dialog.findViewById(R.id.SSMsg);
		textSSMsg.setText(styledInvitationMessage);

		TextView showTitle = (TextView) dialog.findViewById(R.id.RRMsg);
		TextView textUser1 = (TextView) dialog.findViewById(R.id.SSusername01);
		TextView textUser2 = (TextView) dialog.findViewById(R.id.SSusername02);

		showTitle.setText(getString(R.string.sideshow_sub_title));


		ImageView imageUser1 = (ImageView) dialog.findViewById(R.id.SSuserpic01);

		// A player not found keeps the layout's default text and gets the default avatar.
		if( winnerUser != null ) {

			textUser1.setText(winnerUser.getUserDisplayName());

			String imageURL1 = winnerUser.getUserDisplayImage();
			mImageLoader.get(imageURL1,
					ImageLoader.getImageListener(imageUser1, R.drawable.avatar_man, R.drawable.avatar_man));
		}
		else {
			imageUser1.setImageResource(R.drawable.avatar_man);
		}

		ImageView imageUser2 = (ImageView) dialog.findViewById(R.id.SSuserpic02);


		if( loserUser !=null ) {

			textUser2.setText(loserUser.getUserDisplayName());
			String imageURL2 = loserUser.getUserDisplayImage();
			mImageLoader.get(imageURL2,
					ImageLoader.getImageListener(imageUser2, R.drawable.avatar_man, R.drawable.avatar_man));
		}
		else {
			imageUser2.setImageResource(R.drawable.avatar_man);
		}

		// Card images for winner and loser
		ImageView imageCardW1 = (ImageView) dialog.findViewById(R.id.SSWCard1);
		ImageView imageCardW2 = (ImageView) dialog.findViewById(R.id.SSWCard2);
		ImageView imageCardW3 = (ImageView) dialog.findViewById(R.id.SSWCard3);
		ImageView imageCardL1 = (ImageView) dialog.findViewById(R.id.SSLCard1);
		ImageView imageCardL2 = (ImageView) dialog.findViewById(R.id.SSLCard2);
		ImageView imageCardL3 = (ImageView) dialog.findViewById(R.id.SSLCard3);

		// Cards not found in the stats leave the card views as the layout set them.
		if( winnerCards !=null ) {
			String[] winnerCard = winnerCards.split("#");
			imageCardW1.setImageResource(getResources().getIdentifier(winnerCard[0], "drawable", getPackageName()));
			imageCardW2.setImageResource(getResources().getIdentifier(winnerCard[1], "drawable", getPackageName()));
			imageCardW3.setImageResource(getResources().getIdentifier(winnerCard[2], "drawable", getPackageName()));
		}

		if( loserCards !=null ) {
			String[] loserCard = loserCards.split("#");
			imageCardL1.setImageResource(getResources().getIdentifier(loserCard[0], "drawable", getPackageName()));
			imageCardL2.setImageResource(getResources().getIdentifier(loserCard[1], "drawable", getPackageName()));
			imageCardL3.setImageResource(getResources().getIdentifier(loserCard[2], "drawable", getPackageName()));
		}


		// The local user is marked packed whether or not they took part in the show.
		myUserDetails.setPackedCards(true);
		setUnseenCards(false);

		Button buttonOK = (Button) dialog.findViewById(R.id.SSCardResultOK);

		// With no OK button, this dialog has no button of its own to close it.
		buttonOK.setEnabled(false);
		buttonOK.setVisibility(View.INVISIBLE);

		return dialog;
	}




	/**
	 * Leaves the current room before joining the new one. Asking for the room already active does
	 * nothing.
	 */
	private void goIntoRoom(int newRoomId) {
		printMethodName("goIntoRoom");
		if(mSFSClient.activeRoomId != newRoomId){
			mSFSClient.leaveRoom(mSFSClient.activeRoomId);
			// Joins with an empty password and false as the last flag; the onJoinRoom event then
			// rebuilds the table.
			mSFSClient.joinRoom(newRoomId, "", false);

		}
	}


	@Override
	protected void onDestroy() {
		printMethodName("onDestroy");

		// Dialogs are dismissed before cleanup and super.onDestroy, since a dialog still showing
		// when the activity is destroyed leaks its window.
		hideProgressDialog();
		hideShowDialog();
		hideTerminationDialog();
		cleanup();
		super.onDestroy();
	}

	void hideShowDialog(){

		printMethodName("hideShowDialog");

		// This can be called from any thread: dismissal is posted to the UI thread and runs at
		// once when already on it. So in onDestroy both dialogs are gone before cleanup runs.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mShowDialog!=null && mShowDialog.isShowing())
					mShowDialog.dismiss();
				if(mShowInviteDialog!=null && mShowInviteDialog.isShowing())
					mShowInviteDialog.dismiss();
			}
		});
	}

	/**
	 * Method for sending a message to the room chat
	 *
	 */
	private void sendChatMessage(String message) {

		printMethodName("sendChatMessage");


		// The message goes to the active room. The analytics event is recorded only if the send
		// call returns without throwing.
		mSFSClient.sendPublicMessage(message);
		AnalyticHelper.getInstance().trackEvent(this, AnalyticHelper.Tracking.CHAT);
	}

	/**
	 * Plain ArrayAdapter with no overrides: each message string fills one layout_chat_list_item
	 * row.
	 */
	private class ChatArrayAdapter extends ArrayAdapter<String> {


		public ChatArrayAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);

		}

	}

	/**
	 * This will initialize the UI for chat message selection screen
	 */
	private void initChatWindow() {

		printMethodName("initChatWindow");

		ListView chatListView = (ListView) findViewById(R.id.list_chat_messages);
		String[] chatMessages = getResources().getStringArray(R.array.chat_msgs);
		// Fixed-size list backed by the array, so list positions match the order of
		// R.array.chat_msgs.
		final List<String> chatMessagesList = Arrays.asList(chatMessages);

		chatListView.setAdapter(new ChatArrayAdapter(this, R.layout.layout_chat_list_item, chatMessagesList));


		chatListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// position indexes the fixed list, e.g. position 2 sends the third string of
				// R.array.chat_msgs.
				final String selectedChatMessage = chatMessagesList.get(position);
				// An empty entry is ignored and the chat window stays open.
				if (selectedChatMessage != null && selectedChatMessage.length() != 0) {
					hideDrawer();
					hideSticker();
					sendChatMessage(selectedChatMessage);

					findViewById(R.id.chat_window).setVisibility(View.INVISIBLE);
				}
			}
		});


		// A tap on the chat_window view itself closes the window.
		findViewById(R.id.chat_window).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideChatWindow();
			}
		});
	}

	@Override
	public void guestFBLogin()
	{
        // Order: record the login type, leave the game, then log out.
        printMethodName("guestFBLogin");

        ( (BelraTo)getApplication() ).setLoginType(UserDetailObject.LoginType.FACEBOOK);

		// leavingBelraTo either leaves the room or shuts down; logout then runs straight away.
		leavingBelraTo();

		UserDetailObject.getInstance(this).logout(this);
	}

	@Override
	public void guestWeChatLogin()
	{
        // Same order as guestFBLogin, with the WeChat login type recorded.
        printMethodName("guestWeChatLogin");

        ((BelraTo)getApplication()).setLoginType(UserDetailObject.LoginType.WECHAT);

		leavingBelraTo();

		UserDetailObject.getInstance(this).logout(this);
	}


    private void hideChatWindow() {
        findViewById(R.id.chat_window).setVisibility(View.INVISIBLE);
    }

    private boolean isChatWindowVisible() {
        return findViewById(R.id.chat_window).getVisibility() == View.VISIBLE;
    }

    /**
     * Shows a non-empty admin message in the notification area for 5 s. The delayed hide clears
     * whatever notice is showing at that moment, including a newer one.
     */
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

    /**
     * Chooses the table picture on every resume: a downloaded mat when Utils.isDisplayBuyButton is
     * true, otherwise the built-in image. A TABLE_MAT extra overrides both with a random URL from
     * its array, loaded into the built-in view with the default table as fallback.
     */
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

        if (getIntent().getStringArrayExtra(TABLE_MAT) != null) {
            tableNetwork.setVisibility(View.INVISIBLE);
            table.setVisibility(View.VISIBLE);

            String[] tableMatUrls = getIntent().getStringArrayExtra(TABLE_MAT);
            // nextInt needs a non-empty array; e.g. three URLs give an index from 0 to 2.
            int idx = new Random().nextInt(tableMatUrls.length);
            String randomTableMat = tableMatUrls[idx];
            ImageLoader mImageLoader = RequestQueueProvider.getInstance(this).getImageLoader();
            mImageLoader.get(randomTableMat,
                    ImageLoader.getImageListener(table, R.drawable.table, R.drawable.table));
        }

        // The language is applied again on every resume.
        Utils.setLanguage(this);

    }

    /**
     * Posts the user id, an MD5 key built from a fixed prefix and the user id, and the player
     * source. Errno 0 adds the configured rate-us credit to the saved cash, e.g. 500 plus 100
     * saves 600, and shows a success dialog; any other errno shows the server's msg. Network or
     * JSON failures show a retry toast.
     */
    private void hitRateUsCreditAPI() {
        printMethodName("hitRateUsCreditAPI");
        final UserDetailObject user = UserDetailObject.getInstance(getApplicationContext());
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uId", user.getUserId());
        params.put("skey", Utils.md5("SKEY_SALT_PLACEHOLDER" + user.getUserId()));
        params.put("sr", Utils.getPlayerSrc(this));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rateus.example/BelraTo/TPRateUs.php",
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
            // Volley sends these as the form body of the POST.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        RequestQueueProvider.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Logs every traced call at error level under the tag "Method Call".
     */
    private void printMethodName(String method) {
        Log.e("Method Call", method);
    }

    /**
     * Toggles the drawer: open shows the cross icon on a filled bar, closed the drawer icon on a
     * transparent bar.
     */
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

    /**
     * Overload with a View so it can serve as a click handler; the view is ignored.
     */
    public void hideSticker(View view) {
        findViewById(R.id.sticker_window).setVisibility(View.GONE);
    }

    /**
     * Clears all bubbles and shows the sticker picker.
     */
    private void showSticker() {
        removeAllBubble();
        findViewById(R.id.sticker_window).setVisibility(View.VISIBLE);
        findViewById(R.id.sticker_window).invalidate();
    }


    /**
     * Shared click handler, dispatched by view id; ids not listed do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bottom:
                hideDrawer();
                // The same quit dialog as onBackPressed, including the rate-us button.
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
                // Guests get a login prompt instead of the leaderboard; this activity implements
                // the prompt's callbacks through guestFBLogin and guestWeChatLogin.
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
                // A GAME_HELP extra picks a specific help entry; without one the general game help
                // shows.
                String gameHelpString = getIntent().getStringExtra(GAME_HELP);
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
            // Switch table: resets local hand state, stops both timers and asks the server for
            // another table. isSwitchClicked then makes leave events and cleanup keep the
            // connection until the next join.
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

                mUsersLayoutArr[0].findViewById(R.id.txt_user_status).setVisibility(View.VISIBLE);
                ((TextView) mUsersLayoutArr[0].findViewById(R.id.txt_user_status)).setText(getString(R.string.player_status_waiting));
                break;
            // Tapping the player's own cards zooms them, but only once they are seen.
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


    /**
     * Builds the sticker picker as rows of three GIFs, 80 dp each; rows is gifs.length / 3 rounded
     * down, so only full rows are built. A tap sends "Send Sticker " plus the view's tag as a
     * public message, which receivers map back through hashMap.
     */
    private void initilizeSticker() {
        int COLUMN_SIZE = 3;
        LinearLayout linearLayoutParent = (LinearLayout) findViewById(R.id.lytLinearSticker);
        // 80 dp in pixels, e.g. 160 px at density 2.0.
        int pixcel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        for (int i = 0; i < gifs.length / COLUMN_SIZE; i++) {
            LinearLayout linearLayoutChild = new LinearLayout(this);
            linearLayoutChild.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            linearLayoutChild.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutParent.addView(linearLayoutChild);

            for (int j = 0; j < COLUMN_SIZE; j++) {
                // Index COLUMN_SIZE times i plus j walks the arrays row by row, e.g. row 1, column
                // 2 uses index 5.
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

    /**
     * Per-turn countdown that also draws the remaining time as an arc on mCurrentTurnUser's
     * avatar. highlightNextTurn creates it on the UI thread, so its callbacks run there too.
     */
    public class Timer extends CountDownTimer {
        public Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            ((PieChartImageView) mCurrentTurnUser.findViewById(R.id.img_user_pic)).addBorderArc(getResources().getColor(R.color.timer_color), 100);
        }

        /**
         * On the local turn the timeout is reported with this player's seat and cashAvailable 1,
         * plus sideShowSent 1 if a side show was asked; without one the hand shows as timed out
         * and the idle count rises. On another player's turn a sync-lost notice appears and a 10 s
         * RAbuseTimer starts to report that player; a move clears the notice and the next
         * highlight cancels that timer.
         */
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
                        change_timer_count(increment);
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
            // Each 100 ms tick redraws the arc. The percentage is remaining ms divided by
            // chanceTimer times 10, e.g. a 30 s timer with 15,000 ms left gives 50.
            if (belratoClubDetails != null) {
                if (myUserDetails.getMyTurn() && millisUntilFinished <= 5000) {
                    // In the last 5 s of the local turn a tick sound plays near each whole second,
                    // e.g. at 4,050 ms, since 4050 % 1000 is 50.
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

    /**
     * 15 s countdown between hands, made by checkForcedShow. It shows the winner screen once,
     * counts down to the next game in the notice area, and asks the server to restart at the end.
     */
    public class WaitForNextGameTimer extends CountDownTimer {
        /**
         * Makes sure nextActivity runs only once per countdown.
         */
        boolean winnerShown = false;

        public WaitForNextGameTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Log.i("GAMEAPP-BELRATO", "FinalShowTimer onFinish");

            resetUI();
            // restart asks the extension for the next hand.
            mSFSClient.sendXtMessage(EXTENSION_NAME, "restart", new SFSObject(), myUserDetails.getMyCurrentRoomId());
            showNotification(getString(R.string.sfs_starting_new_game));

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Without a final show dialog the winner screen appears at the first tick at or below
            // 14 s, about a second in; with one, it waits until less than 12 s remain, so the show
            // cards stay up for about 3 s.
            if (millisUntilFinished <= 14 * 1000 && !winnerShown && !userForcedShow) {
                winnerShown = true;
                nextActivity();
            }
            if (millisUntilFinished < 12 * 1000 && userForcedShow) {
                userForcedShow = false;
                winnerShown = true;
                nextActivity();
            }

            // The winner panel hides in the last 3 s.
            if (millisUntilFinished < 3 * 1000) {
                findViewById(R.id.winner_layout).setVisibility(View.GONE);
            }

            // Integer division drops the fraction, e.g. 9,999 ms shows 9.
            int seconds = (int) millisUntilFinished / 1000;
            showNotification(getString(R.string.sfs_next_game_time, seconds));
        }
    }
}
