/*
 * Runs the shared screen logic of a mini game activity. On the first resume it loads the balance
 * and countdown from the server, then ticks a one-second timer that shows the wait time and
 * enables the play button. A play request's result starts the subclass animation through onClick.
 * Subclasses must call loadViews before the first onResume, call onGameAnimationStart and
 * onGameAnimationFinish around their animation, and may call setType to change the game type sent
 * to the server. Cash is kept locally and credited when the animation finishes.
 */
package belrato.com.tp.minigame;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import belrato.com.tp.LoginPromptFBWeChatDialog;
import belrato.com.tp.R;
import belrato.com.tp.BelraTo;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.utils.FacebookUtils;

public abstract class BaseMiniGame extends FragmentActivity implements LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface {

	int CELLS = 12;
	/**
	 * Seconds left before a free play, counted down by the timer; it stops at -1, which enables
	 * play.
	 */
	int SR = 0;
	int Invites = 0;
	long cash;
	String result = "";
	String key = "2";
	TextView textViewRemainingInvite;
	TextView textViewRemainingTime;
	TextView textViewRemainingCash;
	TextView textViewPlay;
	String message[];

	boolean isLoaded = false;
	boolean isGameIsPlaying = false;
	boolean isResumedFirstTime = false;
	boolean isResume = false;
	long cashNew;
	int round;
	int time;

	String type = "WOF";

	/**
	 * Must run before onStart and the first onResume to change the header image and the type sent
	 * with the load and play requests.
	 */
	protected void setType(String type){
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlay = MediaPlayer.create(this,R.raw.edgardedition);
	}

	@Override
	protected void onStart() {
		super.onStart();

		UserDetailObject user = UserDetailObject.getInstance(this);
		if (user.getLoginType() == UserDetailObject.LoginType.WECHAT) {
			findViewById(R.id.btnInvite).setVisibility(View.GONE);
			findViewById(R.id.lytInvite).setVisibility(View.GONE);
		}

		if(type.equalsIgnoreCase("WOF")){
			((ImageView)findViewById(R.id.miniGameLeftTopImage)).setImageResource(R.drawable.spinthewheel_text);
		}
		else{
			((ImageView)findViewById(R.id.miniGameLeftTopImage)).setImageResource(R.drawable.spinwin_text);
		}
	}

	protected void loadViews(){
		textViewRemainingInvite = (TextView) findViewById(R.id.textViewRemainingInvite);
		textViewRemainingTime = (TextView) findViewById(R.id.textViewRemainingTime);
		textViewRemainingCash = (TextView) findViewById(R.id.textViewRemainingCash);
		textViewPlay = (TextView) findViewById(R.id.textViewPlay);

		 // CASH comes from the starting intent and is 0 if absent; the play button starts disabled
		 // until the timer enables it.
		 cash = getIntent().getLongExtra("CASH", 0);
		isGameIsPlaying = false;
		textViewPlay.setTag("DISABLE");
	}
	GestureDetector gdt;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerUpdateTime.removeCallbacks(runnableUpdateTime);
		mPlay.stop();
		mPlay.release();
		mPlay = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
		// Later resumes skip this block, so a second timer chain is never posted.
		if(!isResumedFirstTime){
			isResumedFirstTime = true;
			textViewRemainingCash.setText(""+cash);
			onLoadGame();
			handlerUpdateTime.postDelayed(runnableUpdateTime, 1 * 1000);
		}
	}

	public void onPlay(View view){
		Object tag = view.getTag();
		// Goes on when the tag is null, not a String, or any text other than DISABLE in any case.
		if(tag == null || !(tag instanceof String) || !tag.toString().equalsIgnoreCase("DISABLE")){
			// Blocks a play while the countdown runs with no invites, for example SR 30 and
			// Invites 0; at SR 0, or with one invite left, it goes on.
			if(SR > 0 && Invites <= 0){
				return;
			}
			ApiMiniGame.onGamePlay(this, false, new ApiMiniGame.PlayListener() {
				@Override
				public void onSuccess(int sr, int invites, String key2, int amount, String[] msg, String helpTitle, String helpDetail) {
					SR = sr;
					Invites = invites;
					key = key2;
					message = msg;
					isLoaded = true;
					cashNew = amount;
					// onClick gets a null view and runs after the new values are stored, so
					// onGameAnimationFinish later reads this play's message and cashNew.
					onClick(null);
					// The shared user cash is set to the full new total now, while the local cash
					// only grows in onGameAnimationFinish.
					UserDetailObject.getInstance(BaseMiniGame.this).setUserCash(cash + cashNew) ;
				}

				@Override
				public void onFailure() {

				}
			},type);
		}
	}
	abstract void onClick(View view);

	public void onInvite(View v){
		UserDetailObject user = UserDetailObject.getInstance(this);
		if (user.getLoginType() == UserDetailObject.LoginType.FACEBOOK) {
			FacebookUtils.inviteFacebookFriends(this, true, new FacebookUtils.FacebookInviteResponseListener() {
				@Override
				public void onSuccess(String getTotalInvite) {

					Toast.makeText(BaseMiniGame.this, "Invite send successfully",
							Toast.LENGTH_SHORT).show();
					ApiMiniGame.getInviteWheel(BaseMiniGame.this, getTotalInvite, new ApiMiniGame.InviteBonusListener() {
						@Override
						public void onSuccess(long amount, int friends) {

						}
						@Override
						public void onFailure() {

						}
					},BaseMiniGame.this.type);
				}

				@Override
				public void onFailure() {

				}

				@Override
				public void onCancel() {

				}
			});
		} else {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			LoginPromptFBWeChatDialog.newInstance("To send spins please login", true)
					.show(ft, "guest_fb_wechat_prompt");
		}
	}

	/**
	 * Both login handlers record the chosen login type on the application, finish this screen and
	 * log the user out.
	 */
	@Override
	public void guestFBLogin() {
		((BelraTo) getApplication()).setLoginType(UserDetailObject.LoginType.FACEBOOK);
		finish();
		UserDetailObject.getInstance(BaseMiniGame.this).logout(BaseMiniGame.this);
	}

	@Override
	public void guestWeChatLogin() {
		((BelraTo) getApplication()).setLoginType(UserDetailObject.LoginType.WECHAT);
		UserDetailObject.getInstance(this).logout(this);
		finish();
	}

	/**
	 * Runs once a second after the first resume, and shows nothing until a load or play succeeds.
	 * For example, SR 75 shows 01:15 and becomes 74, and SR 0 shows 00:00 and becomes -1. After
	 * that SR stays at -1 and play is enabled.
	 */
	private Runnable runnableUpdateTime = new Runnable() {
		@Override
		public void run() {
			try {
				if (isLoaded) {
					if (isGameIsPlaying && isResume) {
						textViewRemainingTime.setText("Spinning");
					}
					if (SR > -1) {
						int min = SR / 60;
						int sec = SR % 60;
						String minString = "" + min;
						if (min < 10) {
							minString = "0" + minString;
						}
						String secString = "" + sec;
						if (sec < 10) {
							secString = "0" + secString;
						}
						if (!isGameIsPlaying && isResume) {
							textViewRemainingTime.setText(minString + ":" + secString);
						}
						SR--;
					}
					// Play is enabled when the countdown is over or invites remain, and never
					// while a spin is in progress.
					if ((SR < 0 || Invites > 0) && !isGameIsPlaying) {
						textViewPlay.setBackgroundResource(R.drawable.mini_game_btn_blank);
						textViewPlay.setTag("ENABLE");
					} else {
						textViewPlay.setBackgroundColor(getResources().getColor(R.color.button_disabled_color));
						textViewPlay.setTag("DISABLE");
					}
					if (!isGameIsPlaying) {
						textViewRemainingCash.setText("" + cash);
					}
					textViewRemainingInvite.setText("Remaining : " + Invites);
				}
			}catch (Exception e){
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
			// Reposted outside the try, so an exception in one tick does not stop the timer.
			handlerUpdateTime.postDelayed(runnableUpdateTime, 1 * 1000);
		}
	};

	Handler handlerUpdateTime;

	Runnable runnablePlay = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Loads with isOnLoad true, so amount arrives as 0 because the play fields are read only for a
	 * play; the help texts are kept for onHelp.
	 */
	protected void onLoadGame(){
		round = 5;
		ApiMiniGame.onGamePlay(this,true, new ApiMiniGame.PlayListener() {
			@Override
			public void onSuccess(int sr, int invites, String key2, int amount, String[] msg, String htmlString, String detail) {
				SR = sr;
				Invites = invites;
				key = key2;
				cashNew = amount;
				isLoaded = true;
				helpTitle = htmlString;
				helpDetail = detail;
			}

			@Override
			public void onFailure() {

			}
		},type);
	}

	MediaPlayer mPlay;

	/**
	 * Credits the reward once per spin: the flag is cleared and cashNew is reset, so a second call
	 * adds nothing. A reward of 0 still shows the win dialog.
	 */
	protected void onGameAnimationFinish() {
		if (isGameIsPlaying) {
			isGameIsPlaying = false;
			if (cashNew >= 0) {
				cash += cashNew;
				textViewRemainingCash.setText("" + cash);
				DialogUtils.getMiniGameWinDialog(BaseMiniGame.this, "" + cashNew, message, null);
				cashNew = 0;
			}
		}
	}

	protected void onGameAnimationStart() {
		isGameIsPlaying = true;
	}

	String helpTitle = "";
	String helpDetail = "";

	/**
	 * A full-screen dialog with a transparent background; the title and body are rendered as HTML,
	 * and the close button dismisses it.
	 */
	private Dialog getHelpDialog(final Context context, String title, String helpString){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_help);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView textView = (TextView) dialog.findViewById(R.id.txt_help);
		textView.setText(Html.fromHtml(helpString));
		TextView textViewTitle = (TextView) dialog.findViewById(R.id.title);
		textViewTitle.setText(Html.fromHtml(title));
		ImageButton btnClose = (ImageButton)dialog.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	public void onHelp(View view){
		getHelpDialog(this,helpTitle, helpDetail).show();
	}
}
