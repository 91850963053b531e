/*
 * Hosts two fragments declared in the layout, a login screen and the main platform screen, and
 * shows one of them based on which session is open: Facebook (reported through UiLifecycleHelper
 * to call), WeChat or guest. Every lifecycle and result event is forwarded to the helper. Guest
 * users get prompt dialogs; choosing Facebook or WeChat there logs the guest out and starts that
 * login. The cash purchase flow runs InAppActivity with request code 1; its result is stored in
 * onActivityResult and acted on in onResumeFragments. Back presses first unwind child back stacks
 * and dialogs, then need a second press within five seconds to exit.
 */
package belrato.com.tp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import org.json.JSONObject;

import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.AnalyticHelper;
import belrato.com.tp.utils.DialogUtils;
import belrato.com.tp.utils.FacebookUtils;
import belrato.com.tp.utils.GuestSession;
import belrato.com.tp.utils.Utils;
import belrato.com.tp.utils.WechatSession;
import belrato.com.tp.utils.WxUtils;
import belrato.com.tp.views.LeaderboardDialog;

public class PlatformActivity extends FragmentActivity implements Session.StatusCallback, LoginPromptFBWeChatDialog.LoginFBWeChatDialogInterface
{

	/**
	 * FRAGMENT_COUNT is a compile-time constant, so using it before its declaration still gives a
	 * length of 2. Indexed by LOGIN and PLATFORM and filled in hideAllFragments.
	 */
	private Fragment[]		fragments			= new Fragment[FRAGMENT_COUNT];
	private static final 	int FRAGMENT_COUNT	= 2;
	private static final 	int LOGIN 			= 0;
	private static final 	int PLATFORM 		= 1;
	private UiLifecycleHelper uiHelper;
	/**
	 * Set in onResume and cleared in onPause; session changes only switch fragments while it is
	 * true.
	 */
	private boolean		 isResumed 			= false;
	/**
	 * -1 means no pending InAppActivity result; any other value is handled once in
	 * onResumeFragments and then reset.
	 */
	private int 		mResultCode 		= -1;
	/**
	 * True for five seconds after the first back press that would exit.
	 */
	private boolean 	backStackToExitOnce = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Utils.setLanguage(this);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		setContentView(R.layout.activity_platform);
		// Fills the fragments array and hides both, so nothing shows until a session check picks
		// one.
		hideAllFragments();
		
		// Passing this as the StatusCallback routes Facebook session changes to call().
		uiHelper = new UiLifecycleHelper(this, this);
	    uiHelper.onCreate(savedInstanceState);
	    
	    ZoneListing.getInstance(this);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Utils.setLanguage(this);
        uiHelper.onResume();
        isResumed = true;
        BelraTo app = (BelraTo) getApplication();
		// A login type stored on the application is a pending login request; it is set to null
		// before the login starts, so each request runs only once.
		if(app.getLoginType() == UserDetailObject.LoginType.FACEBOOK)
		{
			app.setLoginType(null);
			FacebookUtils.callFacebookLogin(this);
		}
		else if(app.getLoginType() == UserDetailObject.LoginType.WECHAT)
		{
			app.setLoginType(null);
			WxUtils.callWechatLogin(this);
		}
    }
	
	@Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        isResumed = false;
    }
	
	@SuppressWarnings("deprecation")
	private void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{
	    // Changes that arrive while paused are ignored here; checkLoginStatus picks up the current
	    // state on the next onResumeFragments.
	    if (isResumed) 
	    {		        
	        FragmentManager manager = getSupportFragmentManager();
	        // Get the number of entries in the back stack
	        int backStackSize = manager.getBackStackEntryCount();
	        // Clear the back stack
	        for (int i = 0; i < backStackSize; i++)
	        {
	        	manager.popBackStack();	            
	        }
	        // An open WeChat session also leads to the platform screen. A Facebook state that is
	        // neither opened nor closed, such as one still opening, changes nothing.
	        if (state.isOpened() || WechatSession.getActiveSession(PlatformActivity.this).isOpened()) 
	        {
	            // If the session state is open:
	            // Show the authenticated fragment
	            	showFragment(PLATFORM, false);
		    } 
	        else if (state.isClosed()) 
	        {
	        	// If the session state is closed:
	            // Show the login fragment
	            showFragment(LOGIN, false);
	        }
	    }
	}
	
	@Override
	protected void onResumeFragments()
	{
		super.onResumeFragments();
		
		// InAppActivity's Facebook and WeChat login results start that login. Any other pending
		// code is just cleared. This runs here so the fragment transactions happen after fragment
		// state is restored.
		if(mResultCode != -1)
		{
			if(mResultCode == InAppActivity.RESULT_FACEBOOK_LOGIN)
				guestFBLogin();
			else if(mResultCode == InAppActivity.RESULT_WECHAT_LOGIN)
				guestWeChatLogin();
			mResultCode = -1;
		}
		else
			checkLoginStatus();
	}
	
	@SuppressWarnings("deprecation")
	void checkLoginStatus()
	{
		Session session = Session.getActiveSession();
    	// Facebook has priority. With no Facebook session or one that is not open, an open WeChat
    	// or guest session shows PLATFORM; with none open, LOGIN shows. For example, a null
    	// Facebook session plus an open guest session gives PLATFORM.
    	if (session == null || (session != null && !session.isOpened()))
    	{
    		if(WechatSession.getActiveSession(PlatformActivity.this).isOpened() || GuestSession.getActiveSession(PlatformActivity.this).isOpened())
    		{
    			showFragment(PLATFORM, false);
    		}
    		else
    		{
    			// login
    			showFragment(LOGIN, false);
    		}
    	}
    	else if (session.isOpened())
		{
    		showFragment(PLATFORM, false);
		}
	}
	
	/**
	 * Expects both loginFragment and platformFragment in activity_platform; the hides are batched
	 * into one commit.
	 */
	void hideAllFragments() {
        // Get the fragments from the resources
        FragmentManager fm = getSupportFragmentManager();
        fragments[LOGIN] = fm.findFragmentById(R.id.loginFragment);
        fragments[PLATFORM] = fm.findFragmentById(R.id.platformFragment);

        // Batch the hide commands only commit once
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) 
        {
            transaction.hide(fragments[i]);
        }
        transaction.commit();
    }

	/**
	 * Shows only the given index and hides the other. Every caller here passes false, so these
	 * switches never enter the back stack.
	 */
	private void showFragment(int fragmentIndex, boolean addToBackStack) 
	{
	    // Get the fragment manager and begin a transaction
	    FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction transaction = fm.beginTransaction();

	    for (int i = 0; i < fragments.length; i++) 
	    {
	        if (i == fragmentIndex)
	        {
	        	transaction.show(fragments[i]);	            
	        } 
	        else 
	        {
	            transaction.hide(fragments[i]);
	        }
	    }
	    if (addToBackStack) 
	    {
	        transaction.addToBackStack(null);
	    }
	    transaction.commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is buyCash's InAppActivity. Its result is only stored, not passed to
		// super or uiHelper. Any other code, such as the Facebook login result, goes to both.
		if(requestCode == 1)
			mResultCode = resultCode;
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
			uiHelper.onActivityResult(requestCode, resultCode, data);	
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
	
	@Override
	public void call(Session session, SessionState state, Exception exception)
	{
		// Entry point for Facebook session updates from UiLifecycleHelper.
		onSessionStateChange(session, state, exception);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back press order: pop the login fragment's child stack; otherwise, on the platform
		// fragment, close the mini-game dialog if visible or pop its child stack; otherwise close
		// a visible dialog; otherwise use the two-press exit.
		if (fragments[LOGIN] != null && fragments[LOGIN].getChildFragmentManager().getBackStackEntryCount() > 0)
		{
			fragments[LOGIN].getChildFragmentManager().popBackStack();
		}
		else if (fragments[PLATFORM] != null && fragments[PLATFORM].getChildFragmentManager().getBackStackEntryCount() > 0)
		{
			PlatformFragment fragment = (PlatformFragment) fragments[PLATFORM];
			if(fragment.isDialogVisible())
			{
				fragment.changeMiniGameVisiblity(false);
					
			}
			else
			{
				fragments[PLATFORM].getChildFragmentManager().popBackStack();
			}
		}
		else if (fragments[PLATFORM] != null && ((PlatformFragment) fragments[PLATFORM]).isDialogVisible())
		{
			((PlatformFragment) fragments[PLATFORM]).changeMiniGameVisiblity(false);
		}
		else
		{
			// A second press within five seconds of the toast finishes the activity through the
			// default handling.
			if(backStackToExitOnce)
				super.onBackPressed();
			else
			{
				backStackToExitOnce = true;
				Toast.makeText(getApplicationContext(), getString(R.string.exit_toast), Toast.LENGTH_LONG).show();
			    // Clears the flag after 5000 ms, so a later press shows the toast again instead of
			    // exiting.
			    new Handler().postDelayed(new Runnable()
			    {
			        @Override
			        public void run()
			        {
			        	backStackToExitOnce=false;
			        }
			    }, 5000);
			    
			}
		}
	}
	
	public void showGuestLoginPromptFragment() {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// The tag lets guestLoginBackClick and guestLoginProceedClick find this dialog to dismiss
		// it.
		GuestLoginPromptDialog.newInstance().show(ft, "guest_prompt_dialog");
		
		AnalyticHelper.getInstance().trackScreen(PlatformActivity.this, "GUEST LOGIN PROMPT");
		
	}
	
	public void guestLoginBackClick()
	{
		// hide dialog
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"guest_prompt_dialog");
		if (prev != null) {
			DialogFragment df = (DialogFragment) prev;
			df.dismiss();
		}		
	}
	
	/**
	 * Replaces the guest prompt with GuestLoginDialog under the tag guestLoginSuccess looks up.
	 */
	public void guestLoginProceedClick()
	{
		// hide dialog
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"guest_prompt_dialog");
		if (prev != null) {
			DialogFragment df = (DialogFragment) prev;
			df.dismiss();
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		GuestLoginDialog.newInstance().show(ft, "guest_login_dialog");
		
		AnalyticHelper.getInstance().trackScreen(PlatformActivity.this, "GUEST LOGIN DIALOG");

		
	}
	
	/**
	 * Dismisses the guest login dialog, switches to PLATFORM and has the platform fragment load
	 * user data from the active guest session.
	 */
	public void guestLoginSuccess()
	{
		// hide dialog
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"guest_login_dialog");
		if (prev != null) {
			DialogFragment df = (DialogFragment) prev;
			df.dismiss();
		}
		
		// change fragment
		this.showFragment(PLATFORM, false);
		// makeMeRequest
		((PlatformFragment)fragments[PLATFORM]).makeMeRequestGuest(GuestSession.getActiveSession(PlatformActivity.this));

		AnalyticHelper.getInstance().trackEvent(PlatformActivity.this, AnalyticHelper.Tracking.GUEST_LOGIN);
	}
	
	public void guestLoginError(int errorCode)
	{
		
	}
	
	public void onLeaderboardClick()
	{
		// Guests get a prompt to log in with Facebook or WeChat instead of the leaderboard.
		if(UserDetailObject.getInstance(PlatformActivity.this).getLoginType() == UserDetailObject.LoginType.GUEST)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			// The one-argument newInstance leaves the WeChat button visible.
			LoginPromptFBWeChatDialog.newInstance(getString(R.string.guest_leaderboard_prompt)).show(ft, "guest_fb_wechat_prompt");
			
			AnalyticHelper.getInstance().trackScreen(PlatformActivity.this, "GUEST LEADERBOARD");
		}
		else
		{
			new LeaderboardDialog(PlatformActivity.this).show();
			
			AnalyticHelper.getInstance().trackScreen(PlatformActivity.this, "LEADERBOARD");
		}
	}
	
	public void onInviteClick()
	{
		// Guests get the login prompt; other users get the invite dialog for their login type.
		if(UserDetailObject.getInstance(PlatformActivity.this).getLoginType() == UserDetailObject.LoginType.GUEST)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			LoginPromptFBWeChatDialog.newInstance(getString(R.string.guest_invite_prompt)).show(ft, "guest_fb_wechat_prompt");
			
			AnalyticHelper.getInstance().trackScreen(PlatformActivity.this, "GUEST INVITE DIALOG");
			
		}
		else
		{
			UserDetailObject user = UserDetailObject.getInstance(PlatformActivity.this);
			
			DialogUtils.getInviteDialog(PlatformActivity.this,user.getLoginType()).show();
			
			AnalyticHelper.getInstance().trackScreen(PlatformActivity.this, "INVITE DIALOG");
		}
	}
	
	
	@Override
	public void guestFBLogin() {
		
		// Logs the guest out, dismisses the prompt, shows the login screen and then starts the
		// Facebook login.
		UserDetailObject.getInstance(PlatformActivity.this).logout(PlatformActivity.this);
		
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"guest_fb_wechat_prompt");
		if (prev != null) {
			DialogFragment df = (DialogFragment) prev;
			df.dismiss();
		}

		// change fragment
		this.showFragment(LOGIN, false);
		FacebookUtils.callFacebookLogin(PlatformActivity.this);
	}

	@Override
	public void guestWeChatLogin()
	{
		
		// Same steps as guestFBLogin, but starts the WeChat login.
		UserDetailObject.getInstance(PlatformActivity.this).logout(PlatformActivity.this);
		
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"guest_fb_wechat_prompt");
		if (prev != null) {
			DialogFragment df = (DialogFragment) prev;
			df.dismiss();
		}
		
		// change fragment
		this.showFragment(LOGIN, false);
		

		WxUtils.callWechatLogin(PlatformActivity.this);

	}
	
	public void showPromotionDialog(JSONObject promotionObj)
	{
		Fragment prev = getSupportFragmentManager().findFragmentByTag("promotion_dialog");
		// Only one promotion dialog at a time: the call does nothing while one with this tag
		// exists.
		if(prev == null)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			PromotionDialog newFragment = PromotionDialog.newInstance();
			newFragment.setPromotionObj(promotionObj);
			
			// Showing a dialog on an activity that is finishing is skipped.
			if(!this.isFinishing())
				newFragment.show(ft, "promotion_dialog");
		}
	}
	
	public void dismissPromotionDialog()
	{
		Fragment prev = getSupportFragmentManager().findFragmentByTag("promotion_dialog");
		if (prev != null) 
		{
			DialogFragment df = (DialogFragment) prev;
			df.dismiss();
		}	
	}
	
	public void buyCash()
	{
		Intent i = new Intent(this,InAppActivity.class);
		// Request code 1 is what onActivityResult checks to store the result for
		// onResumeFragments.
		startActivityForResult(i, 1);
	}
}
