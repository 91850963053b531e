/*
 * Robolectric tests that drive PlatformActivity through guest, Facebook and WeChat sign-in, a
 * refused guest name, log-out, and a login handed over through the BelraTo application object.
 * Each test then checks the lobby views, UserDetailObject's login type and user id, and the
 * session objects. The "facebook.user" and "wechat.auth" system properties are set before the
 * activity is created, because they choose what sign-in answers that run gets. UserDetailObject,
 * GuestSession and WechatSession are read through getInstance or getActiveSession from whichever
 * activity is at hand, so the tests rely on their state being shared across screens. Idling the
 * main looper between clicks lets fragment and dialog changes happen before views are looked up.
 */
package belrato.com.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.GuestSession;
import belrato.com.tp.utils.WechatSession;
import belrato.com.tp.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void guestSignsUpAndSeesTheLobbyWithCash() throws Exception {
        PlatformActivity activity = loginAsGuest("Asha Rao");
        View lobby = fragmentView(activity, R.id.platformFragment);
        assertFalse(fragmentView(activity, R.id.loginFragment).isShown());
        // The lobby is expected to show only the first word of the entered name, so "Asha Rao"
        // becomes "Asha".
        assertEquals("Asha", ((TextView) lobby.findViewById(R.id.user_name)).getText().toString());
        // backendCash is keyed by the guest id from the session, which lets the on-screen cash be
        // compared with the account the backend holds. With 11000 in the backend, either "11000"
        // or "10000" on screen passes.
        String id = GuestSession.getActiveSession(activity).getGuestId();
        // the profile refresh shows the backend's cash (before the day's bonus is added on screen)
        waitFor("the profile refresh", () -> backendCash(id) > 0 && (((TextView) lobby.findViewById(R.id.user_cash)).getText()
                .toString().equals(String.valueOf(backendCash(id))) || ((TextView) lobby.findViewById(R.id.user_cash))
                .getText().toString().equals(String.valueOf(backendCash(id) - 1000))));
        assertEquals(UserDetailObject.LoginType.GUEST, UserDetailObject.getInstance(activity).getLoginType());
    }

    @Test
    public void refusedGuestSignUpTellsTheUser() throws Exception {
        PlatformActivity activity = platform();
        activity.showGuestLoginPromptFragment();
        // Each idle runs pending main-looper work, so the prompt and then the name dialog are
        // committed before dialogView looks them up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        activity.guestLoginProceedClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = dialogView(activity, "guest_login_dialog");
        ((EditText) login.findViewById(R.id.edit_guest_name)).setText("   ");
        // A name made only of spaces is expected to be refused. The toast is awaited because the
        // refusal may arrive after the click returns.
        login.findViewById(R.id.btn_guest_play).performClick();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.guest_login_error), ShadowToast.getTextOfLatestToast());
        // A refused sign-up must leave the guest session closed and the login screen in place.
        assertFalse(GuestSession.getActiveSession(activity).isOpened());
        assertTrue(fragmentView(activity, R.id.loginFragment).isShown());
    }

    @Test
    public void guestPromptBackClosesIt() throws Exception {
        PlatformActivity activity = platform();
        fragmentView(activity, R.id.loginFragment).findViewById(R.id.btn_guest_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogView(activity, "guest_prompt_dialog").findViewById(R.id.btn_guest_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back must close the prompt without going on to the name dialog, so neither tag is found
        // in the fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("guest_prompt_dialog"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("guest_login_dialog"));
    }

    @Test
    public void facebookLoginOpensTheLobbyWithTheUsersName() throws Exception {
        // The setting reads as id, name, email. The lobby must show "Ravi", the first word of the
        // name, and "fb42" becomes both the user id and the backend account key.
        System.setProperty("facebook.user", "fb42,Ravi Kumar,ravi@example.com");
        PlatformActivity activity = platform();
        fragmentView(activity, R.id.loginFragment).findViewById(R.id.btn_facebook_login).performClick();
        View lobby = fragmentView(activity, R.id.platformFragment);
        waitFor("the Facebook profile", () -> lobby.isShown()
                && "Ravi".equals(((TextView) lobby.findViewById(R.id.user_name)).getText().toString()));
        waitFor("the profile refresh", () -> backendCash("fb42") > 0);
        assertEquals(UserDetailObject.LoginType.FACEBOOK, UserDetailObject.getInstance(activity).getLoginType());
        assertEquals("fb42", UserDetailObject.getInstance(activity).getUserId());
    }

    @Test
    public void facebookLoginWithoutAUserStaysOnTheLoginScreen() throws Exception {
        // No facebook.user setting is given here, so the sign-in has no user to return. After half
        // a second of idling, the login screen must still be the one shown.
        PlatformActivity activity = platform();
        fragmentView(activity, R.id.loginFragment).findViewById(R.id.btn_facebook_login).performClick();
        idle(500);
        assertTrue(fragmentView(activity, R.id.loginFragment).isShown());
        assertFalse(fragmentView(activity, R.id.platformFragment).isShown());
    }

    @Test
    public void weChatLoginFetchesTokensAndOpensTheLobby() throws Exception {
        PlatformActivity activity = platform();
        fragmentView(activity, R.id.loginFragment).findViewById(R.id.btn_wechat_login).performClick();
        // The click starts WXEntryActivity. The session must be opened and that activity finishing
        // before the lobby is checked on a freshly obtained PlatformActivity.
        WXEntryActivity entry = next(activity, WXEntryActivity.class);
        waitFor("the WeChat tokens", () -> WechatSession.getActiveSession(entry).isOpened() && entry.isFinishing());
        PlatformActivity back = platform();
        View lobby = fragmentView(back, R.id.platformFragment);
        waitFor("the WeChat profile", () -> lobby.isShown()
                && "WeChat".equals(((TextView) lobby.findViewById(R.id.user_name)).getText().toString()));
        assertEquals(UserDetailObject.LoginType.WECHAT, UserDetailObject.getInstance(back).getLoginType());
        assertEquals("wx1", UserDetailObject.getInstance(back).getUserId());
        WechatSession session = WechatSession.getActiveSession(back);
        // The stored token must stay valid for more than an hour from now.
        assertTrue(session.getExpiry() > System.currentTimeMillis() + 3600 * 1000);

        // An expiry of 1 ms past the epoch makes the token stale, and the replaced refresh token
        // is expected to be refused, so the profile request must end in onMeRequestFail.
        session.setExpiry(1);
        session.setRefreshToken("revoked");
        // A one-element array lets the anonymous listener set a flag that the lambda below reads,
        // since both may capture only effectively final locals.
        boolean[] failed = {false};
        session.newMeRequest(new WechatSession.MeRequestListener() {
            public void onMeRequestComplete(String unionId, String nickname, String imgPath, String openId) {
            }

            public void onMeRequestFail() {
                failed[0] = true;
            }
        });
        waitFor("the failed profile request", () -> failed[0]);
    }

    @Test
    public void cancelledWeChatLoginFinishesWithoutLoggingIn() throws Exception {
        // With "wechat.auth" set to "cancel", the entry activity must finish on its own while the
        // session stays closed.
        System.setProperty("wechat.auth", "cancel");
        PlatformActivity activity = platform();
        fragmentView(activity, R.id.loginFragment).findViewById(R.id.btn_wechat_login).performClick();
        WXEntryActivity entry = next(activity, WXEntryActivity.class);
        idle(300);
        assertTrue(entry.isFinishing());
        assertFalse(WechatSession.getActiveSession(entry).isOpened());
    }

    @Test
    public void logOutFromSettingsShowsTheLoginScreenAgain() throws Exception {
        PlatformActivity activity = loginAsGuest("Meera");
        fragmentView(activity, R.id.platformFragment).findViewById(R.id.settings_button).performClick();
        // Settings is looked up as the latest plain Dialog rather than by a fragment tag.
        Dialog settings = latestDialog();
        settings.findViewById(R.id.btn_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragmentView(activity, R.id.loginFragment).isShown());
        assertFalse(GuestSession.getActiveSession(activity).isOpened());
        // Log-out must clear both the guest session and the recorded login type, which becomes
        // null rather than GUEST.
        assertNull(UserDetailObject.getInstance(activity).getLoginType());
    }

    @Test
    public void guestAskedToLogInFromTheLeaderboardReachesFacebookLogin() throws Exception {
        // Request skips an empty email, so the trailing comma gives a Facebook user with no email.
        System.setProperty("facebook.user", "fb77,Kiran Das,");
        PlatformActivity activity = loginAsGuest("Temp");
        // A guest tapping the leaderboard gets the guest_fb_wechat_prompt dialog. Picking Facebook
        // there must switch the account to Facebook and close the guest session.
        fragmentView(activity, R.id.platformFragment).findViewById(R.id.leaderboard_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogView(activity, "guest_fb_wechat_prompt").findViewById(R.id.btn_facebook_login).performClick();
        View lobby = fragmentView(activity, R.id.platformFragment);
        waitFor("the Facebook lobby", () -> lobby.isShown()
                && UserDetailObject.getInstance(activity).getLoginType() == UserDetailObject.LoginType.FACEBOOK);
        assertFalse(GuestSession.getActiveSession(activity).isOpened());
    }

    @Test
    public void loginAskedForByAMiniGameStartsOnResume() throws Exception {
        System.setProperty("facebook.user", "fb88,Lata,");
        BelraTo app = (BelraTo) org.robolectric.RuntimeEnvironment.getApplication();
        // A login type stored on the application before the activity exists stands for a login
        // asked for elsewhere, such as by a mini-game. The lobby must carry it out and then clear
        // it, so getLoginType returns null afterwards and the Facebook id is in place.
        app.setLoginType(UserDetailObject.LoginType.FACEBOOK);
        PlatformActivity activity = platform();
        View lobby = fragmentView(activity, R.id.platformFragment);
        waitFor("the Facebook lobby", () -> lobby.isShown());
        assertNull(app.getLoginType());
        assertEquals("fb88", UserDetailObject.getInstance(activity).getUserId());
    }
}
