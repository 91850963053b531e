/*
 * Exercises the lobby that follows login: each test logs in through the base-class helpers, clicks
 * lobby views, and uses waitFor for anything that settles later, such as views, dialogs, toasts or
 * the balance returned by backendCash. Balance checks compare that server-side value with the cash
 * cached in UserDetailObject. Dialogs are found through ShadowDialog by the text of their title
 * view. BackendServer's version fields are static and shared by every test in the JVM, so an
 * @After hook puts the version code back after each test.
 */
package belrato.com.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import belrato.com.tp.objects.HelpObject;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.Utils;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest extends AppTestBase {

    /**
     * Runs after every test so that the version code raised by newerVersionOffersTheUpdate does
     * not carry into later tests; latestVersionName is not reset here.
     */
    @After
    public void resetVersion() {
        BackendServer.latestVersionCode = 1;
    }

    /**
     * Casts without a check, so the id must name a TextView or a subclass such as Button; any
     * other view type throws ClassCastException.
     */
    private static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    /**
     * Returns the shown dialog whose title view has exactly this text, or null when none has it,
     * which the assertNull and != null checks depend on.
     */
    private static Dialog dialogTitled(String title) {
        return shownDialog(R.id.txt_dialog_title, title);
    }

    @Test
    public void profileRefreshFillsTheLobby() throws Exception {
        PlatformActivity activity = loginAsGuest("Nila");
        View lobby = fragmentView(activity, R.id.platformFragment);
        // Both views are awaited, so the assertions run only once the refresh has reached the
        // ticker and the variation of the day.
        waitFor("the whole refresh", () -> text(lobby, R.id.txt_ticker).isShown()
                && lobby.findViewById(R.id.btn_variation_of_the_day).isShown());
        assertEquals("Welcome to BelraTo! Daily bonus every day.", text(lobby, R.id.txt_ticker).getText().toString());
        assertEquals("200 per friend invited", text(lobby, R.id.txt_invite_per_friend).getText().toString());
        assertTrue(lobby.findViewById(R.id.play_leela).isShown());
        assertTrue(lobby.findViewById(R.id.txt_play_leela).isShown());
        assertTrue(text(lobby, R.id.txt_variation_of_the_day_name).getText().length() > 0);
        // The help, referral code and rate-us credit are checked here because the same login
        // refresh also fills them.
        assertEquals("How to play", HelpObject.getInstance(activity).getGameHelp().title);
        assertNotNull(Utils.getReferralCode(activity));
        assertEquals(500, Utils.getRateUsCreditAmount(activity));
    }

    @Test
    public void dailyBonusIsGivenOnceADay() throws Exception {
        PlatformActivity activity = loginAsGuest("Bonus Seeker");
        String id = UserDetailObject.getInstance(activity).getUserId();
        // The cash is read before the click, and afterwards both the lobby label and the server
        // equal it, so the bonus must already be credited when the dialog appears.
        waitFor("the daily bonus", () -> dialogTitled("Daily Bonus") != null);
        long before = UserDetailObject.getInstance(activity).getUserCash();
        dialogTitled("Daily Bonus").findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(String.valueOf(before), text(fragmentView(activity, R.id.platformFragment), R.id.user_cash).getText().toString());
        assertEquals(backendCash(id), before);

        // Counting all shown dialogs lets the second lobby prove that no new dialog of any kind
        // appeared, not only that no bonus dialog did.
        int shown = ShadowDialog.getShownDialogs().size();
        PlatformActivity again = platform();
        waitFor("a second refresh", () -> fragmentView(again, R.id.platformFragment).isShown());
        // Gives further scheduled work time to run, so a late bonus dialog would have shown before
        // the checks.
        idle(1500);
        assertNull(dialogTitled("Daily Bonus"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void promoCodeAddsCashOnceAndBlankIsRefused() throws Exception {
        PlatformActivity activity = loginAsGuest("Coder");
        View lobby = fragmentView(activity, R.id.platformFragment);
        String id = UserDetailObject.getInstance(activity).getUserId();
        // With the field still empty the click is refused with the promo_code_blank toast and the
        // balance is untouched.
        lobby.findViewById(R.id.btn_promo_code).performClick();
        assertEquals(activity.getString(R.string.promo_code_blank), ShadowToast.getTextOfLatestToast());

        // Waiting for the login bonus to settle at 11000 makes the later sums exact: 11000 + 100
        // for WELCOME100 gives 11100, and + 500 for BELRATO500 gives 11600.
        waitFor("the bonus to settle", () -> backendCash(id) == 11000);
        ((EditText) lobby.findViewById(R.id.edit_promo_code)).setText("WELCOME100");
        lobby.findViewById(R.id.btn_promo_code).performClick();
        waitFor("the promo code", () -> activity.getString(R.string.promo_code_success, 100).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11100, backendCash(id));

        // Submitting the same code again brings the server's refusal message, and the balance
        // stays at 11100.
        lobby.findViewById(R.id.btn_promo_code).performClick();
        waitFor("the refusal", () -> "You have already used this promo code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11100, backendCash(id));

        ((EditText) lobby.findViewById(R.id.edit_promo_code)).setText("BELRATO500");
        lobby.findViewById(R.id.btn_promo_code).performClick();
        // Pausing, stopping and destroying the activity right after the click checks that the
        // reply still shows its toast and updates the cached cash after the screen is gone.
        android.app.Instrumentation host = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
        host.callActivityOnDestroy(activity);
        waitFor("the code answered after leaving", () -> activity.getString(R.string.promo_code_success, 500).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11600, UserDetailObject.getInstance(activity).getUserCash());
    }

    @Test
    public void imagePromotionOpensOneDialogThatCloses() throws Exception {
        PlatformActivity activity = loginAsGuest("Promo");
        View ticker = fragmentView(activity, R.id.platformFragment).findViewById(R.id.txt_ticker);
        waitFor("the marquee", ticker::isShown);
        // Two taps with the looper idled after each must still leave exactly one PromotionDialog
        // in the fragment manager.
        ticker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ticker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PromotionDialog).count());
        PromotionDialog promotion = (PromotionDialog) activity.getSupportFragmentManager().findFragmentByTag("promotion_dialog");
        assertNotNull(promotion);
        // The promotion's title is the same text the ticker shows.
        assertEquals("Welcome to BelraTo! Daily bonus every day.", text(promotion.getView(), R.id.txt_promotion_title).getText().toString());
        promotion.getView().findViewById(R.id.btn_close).performClick();
        // The dialog is removed through a fragment transaction, so its absence is awaited rather
        // than asserted at once.
        waitFor("the promotion to close", () -> activity.getSupportFragmentManager().findFragmentByTag("promotion_dialog") == null);
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // Setting the server's latest version to code 2, named "2.6", before login is what brings
        // up the update dialog, whose title includes that name.
        BackendServer.latestVersionCode = 2;
        BackendServer.latestVersionName = "2.6";
        loginAsGuest("Updater");
        waitFor("the update dialog", () -> dialogTitled("Update available: 2.6") != null);
    }

    @Test
    public void rateUsOpensTheStoreAndHides() throws Exception {
        PlatformActivity activity = loginAsGuest("Rater");
        fragmentView(activity, R.id.platformFragment).findViewById(R.id.rateus).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The rating link is a market URI carrying the app's package name.
        assertEquals("market://details?id=belrato.com.tp", store.getDataString());
        assertTrue(Utils.hasRatedUs(activity));
        // A new PlatformActivity reads the stored rated flag, so the rate-us button comes up GONE.
        PlatformActivity again = platform();
        assertEquals(View.GONE, fragmentView(again, R.id.platformFragment).findViewById(R.id.rateus).getVisibility());
    }

    @Test
    public void followButtonsOpenThePages() throws Exception {
        PlatformActivity activity = loginAsGuest("Fan");
        View lobby = fragmentView(activity, R.id.platformFragment);
        lobby.findViewById(R.id.btn_follow_fb).performClick();
        // The follow links are read from the application's shadow, not the activity's.
        assertEquals("https://www.facebook.com/belrato", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        lobby.findViewById(R.id.btn_follow_twitter).performClick();
        assertEquals("https://twitter.com/belrato", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookInviteCreditsEachNewFriend() throws Exception {
        // Supplies two friends, f1 and f2, through a system property before the Facebook login.
        System.setProperty("facebook.friends", "f1:Anu;f2:Bala");
        PlatformActivity activity = loginWithFacebook("fb500,Inviter,");
        // Both the server and the app must reach 11000 before the invite, so the credit is
        // measured from a settled base.
        waitFor("the bonus to settle", () -> backendCash("fb500") == 11000
                && UserDetailObject.getInstance(activity).getUserCash() == 11000);
        fragmentView(activity, R.id.platformFragment).findViewById(R.id.btn_invite_friends).performClick();
        Dialog invite = latestDialog();
        // For a Facebook login the invite dialog hides the WeChat option.
        assertEquals(View.GONE, invite.findViewById(R.id.btn_invite_wechat).getVisibility());
        invite.findViewById(R.id.btn_invite_facebook).performClick();
        // Two new friends raise the balance from 11000 to 11400, 200 each, matching the "200 per
        // friend invited" text in the lobby.
        waitFor("the invite credit", () -> backendCash("fb500") == 11400);
        waitFor("the app's cash", () -> UserDetailObject.getInstance(activity).getUserCash() == 11400);
        assertEquals(activity.getString(R.string.invite_bonus_success, 400), ShadowToast.getTextOfLatestToast());

        // With the active session cleared, a direct invite call must reach onFailure; the listener
        // records which callback ran.
        com.facebook.Session.setActiveSession(null);
        // A one-element array lets the anonymous listener write a result that the lambda below can
        // read.
        String[] outcome = {null};
        belrato.com.tp.utils.FacebookUtils.inviteFacebookFriends(activity, false, new belrato.com.tp.utils.FacebookUtils.FacebookInviteResponseListener() {
            public void onSuccess(String response) {
                outcome[0] = "success";
            }

            public void onFailure() {
                outcome[0] = "failure";
            }

            public void onCancel() {
                outcome[0] = "cancel";
            }
        });
        waitFor("the failed invite", () -> outcome[0] != null);
        assertEquals("failure", outcome[0]);

        fragmentView(activity, R.id.platformFragment).findViewById(R.id.btn_invite_friends).performClick();
        latestDialog().findViewById(R.id.btn_invite_whatsapp).performClick();
        Intent share = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The WhatsApp share is an ACTION_SEND aimed at com.whatsapp whose text carries the
        // referral code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Utils.getReferralCode(activity)));
    }

    @Test
    public void weChatShareCreditsTheInvite() throws Exception {
        PlatformActivity activity = platform();
        // WeChat login goes through WXEntryActivity, which finishes once its tokens are handled; a
        // fresh PlatformActivity then shows the lobby.
        fragmentView(activity, R.id.loginFragment).findViewById(R.id.btn_wechat_login).performClick();
        belrato.com.tp.wxapi.WXEntryActivity login = next(activity, belrato.com.tp.wxapi.WXEntryActivity.class);
        waitFor("the WeChat tokens", login::isFinishing);
        PlatformActivity lobby = platform();
        // Waiting for the bonus_date preference as well means the balance read next is taken after
        // the daily bonus, so the share credit shows as exactly +200.
        waitFor("the WeChat lobby and its daily bonus", () -> fragmentView(lobby, R.id.platformFragment).isShown()
                && android.preference.PreferenceManager.getDefaultSharedPreferences(lobby).contains("bonus_date"));
        long before = backendCash("wx1");
        fragmentView(lobby, R.id.platformFragment).findViewById(R.id.btn_invite_friends).performClick();
        Dialog invite = latestDialog();
        // For a WeChat login the dialog hides the Facebook option instead.
        assertEquals(View.GONE, invite.findViewById(R.id.btn_invite_facebook).getVisibility());
        invite.findViewById(R.id.btn_invite_wechat).performClick();
        belrato.com.tp.wxapi.WXEntryActivity share = next(lobby, belrato.com.tp.wxapi.WXEntryActivity.class);
        waitFor("the share credit", share::isFinishing);
        assertEquals(before + 200, backendCash("wx1"));
    }

    @Test
    public void leaderboardListsFriendsAndSelfAndSwitchesToGlobal() throws Exception {
        // Logging in fb601 first creates that account on the server, so it can appear in fb600's
        // friends' leaderboard.
        loginWithFacebook("fb601,Friend One,");
        System.setProperty("facebook.friends", "fb601:Friend One");
        PlatformActivity activity = loginWithFacebook("fb600,Leader,");
        fragmentView(activity, R.id.platformFragment).findViewById(R.id.leaderboard_button).performClick();
        Dialog board = latestDialog();
        ListView list = (ListView) board.findViewById(R.id.leaderboard_list);
        // Two rows are expected: the one friend plus the player.
        waitFor("the friends' leaderboard", () -> list.getAdapter().getCount() == 2);
        ((android.widget.CheckBox) board.findViewById(R.id.chk_leaderboard_mode)).setChecked(true);
        // The global list holds at least the two accounts created above, hence >= 2.
        waitFor("the global leaderboard", () -> list.getAdapter().getCount() >= 2);
        board.findViewById(R.id.btn_close).performClick();
        assertFalse(board.isShowing());

        // Clearing this preferences file removes the stored Facebook session, so the next friends'
        // leaderboard request fails and the dialog shows general_error_msg.
        activity.getSharedPreferences("facebook-session-standin", 0).edit().clear().commit();
        fragmentView(activity, R.id.platformFragment).findViewById(R.id.leaderboard_button).performClick();
        TextView error = (TextView) latestDialog().findViewById(R.id.txt_error);
        waitFor("the failed friends' leaderboard", () -> error.isShown()
                && activity.getString(R.string.general_error_msg).equals(error.getText().toString()));
    }

    @Test
    public void hindiFromSettingsRestartsTheLobbyInHindi() throws Exception {
        PlatformActivity activity = loginAsGuest("Bhasha");
        // The English help must load first, so the Hindi title checked later shows that the
        // language switch reloaded the help, not that the help was late.
        waitFor("the help", () -> "How to play".equals(HelpObject.getInstance(activity).getGameHelp().title));
        fragmentView(activity, R.id.platformFragment).findViewById(R.id.settings_button).performClick();
        // Choosing Hindi stores "hi", reloads the help text, and finishes the activity with a
        // restart intent for PlatformActivity.
        latestDialog().findViewById(R.id.radio_hindi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlatformActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("hi", Utils.getCurrentLanguage(activity));
        assertEquals("खेल के नियम", HelpObject.getInstance(activity).getGameHelp().title);
        assertTrue(HelpObject.getInstance(activity).getGameHelp().text.startsWith("हर खिलाड़ी को तीन पत्ते"));
        // The activity rebuilt from the restart intent must show its play button label in Hindi.
        PlatformActivity hindi = Robolectric.buildActivity(PlatformActivity.class, restart).setup().get();
        waitFor("the Hindi lobby", () -> fragmentView(hindi, R.id.platformFragment).isShown());
        assertEquals("अभी खेलें", text(fragmentView(hindi, R.id.platformFragment), R.id.play_normal).getText().toString());
    }
}
