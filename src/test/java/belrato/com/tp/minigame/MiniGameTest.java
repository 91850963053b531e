/*
 * Robolectric tests of the Lucky Wheel and Slot mini-games reached from the lobby. openFromLobby
 * opens the mini-game window, picks a tile and waits until the game has loaded and tagged Play as
 * ENABLE, so each test starts from a playable screen. Spins are run by advancing the main looper
 * two seconds at a time until the "You won!" dialog appears. Payouts are then checked against the
 * backend's cash for the user. Fields such as cash, SR and key are read from the activities
 * directly.
 */
package belrato.com.tp.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import belrato.com.tp.AppTestBase;
import belrato.com.tp.BelraTo;
import belrato.com.tp.PlatformActivity;
import belrato.com.tp.R;
import belrato.com.tp.objects.UserDetailObject;

@RunWith(RobolectricTestRunner.class)
public class MiniGameTest extends AppTestBase {

    private static <T extends BaseMiniGame> T openFromLobby(PlatformActivity lobby, int tile, Class<T> type) throws Exception {
        View platform = fragmentView(lobby, R.id.platformFragment);
        platform.findViewById(R.id.minigame_button).performClick();
        platform.findViewById(tile).performClick();
        T game = next(lobby, type);
        waitFor("the balance", () -> game.isLoaded && "ENABLE".equals(game.textViewPlay.getTag()));
        return game;
    }

    /**
     * Gives the shown dialog titled "You won!", or nothing while none is up, which is what the
     * spin loops poll for.
     */
    private static Dialog winDialog() {
        return shownDialog(R.id.txt_dialog_title, "You won!");
    }

    @Test
    public void wheelOpensWithTheBalanceAndCash() throws Exception {
        PlatformActivity lobby = loginAsGuest("Spinner");
        long cash = UserDetailObject.getInstance(lobby).getUserCash();
        LuckyWheelActivity wheel = openFromLobby(lobby, R.id.lytMiniGameWheel, LuckyWheelActivity.class);
        // The wheel must show the lobby's cash, and a guest is expected to have no invite spins
        // left.
        assertEquals(String.valueOf(cash), wheel.textViewRemainingCash.getText().toString());
        assertEquals("Remaining : 0", wheel.textViewRemainingInvite.getText().toString());
    }

    @Test
    public void wheelSpinPaysTheServersWinOnceThenWaits() throws Exception {
        PlatformActivity lobby = loginAsGuest("Spinner");
        String id = UserDetailObject.getInstance(lobby).getUserId();
        // Waiting for 11000 first means any later rise in the backend comes from the spin alone. A
        // backend at 11500 gives won = 500, and the wheel must then show before + 500.
        waitFor("the bonus to settle", () -> backendCash(id) == 11000);
        LuckyWheelActivity wheel = openFromLobby(lobby, R.id.lytMiniGameWheel, LuckyWheelActivity.class);
        long before = wheel.cash;
        wheel.findViewById(R.id.textViewPlay).performClick();
        waitFor("the spin to stop", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return winDialog() != null;
        });
        long won = backendCash(id) - 11000;
        assertEquals(before + won, wheel.cash);
        assertEquals(String.valueOf(before + won), wheel.textViewRemainingCash.getText().toString());
        assertTrue(wheel.SR > 0);

        winDialog().findViewById(R.id.btn_dialog_positive).performClick();
        // After the win dialog is closed, a second spin must change neither the wheel's cash nor
        // the backend, so the server's win is paid only once.
        wheel.findViewById(R.id.textViewPlay).performClick();
        idle(500);
        assertEquals(before + won, wheel.cash);
        assertEquals(backendCash(id), 11000 + won);
    }

    @Test
    public void slotSpinStopsOnTheServersSymbols() throws Exception {
        PlatformActivity lobby = loginAsGuest("Slotter");
        SlotActivity slot = openFromLobby(lobby, R.id.lytMiniGameSlot, SlotActivity.class);
        slot.findViewById(R.id.textViewPlay).performClick();
        waitFor("the strips to stop", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return winDialog() != null;
        });
        // The server's answer holds three comma-separated symbols, one per strip.
        assertEquals(3, slot.key.split(",").length);

        winDialog().findViewById(R.id.btn_dialog_positive).performClick();
        android.app.Instrumentation host = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        // Two pause and resume cycles followed by five seconds of looper time must not lower SR by
        // more than 6.
        for (int i = 0; i < 2; i++) {
            host.callActivityOnPause(slot);
            host.callActivityOnResume(slot);
        }
        idle(500);
        int before = slot.SR;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(before - slot.SR <= 6);

        android.view.animation.Animation shown = slot.findViewById(R.id.stip1).getAnimation();
        // A click with this key must leave the first strip's animation object as it was rather
        // than start a new one.
        slot.key = "1,2,20";
        slot.onClick(null);
        assertTrue(shown == slot.findViewById(R.id.stip1).getAnimation());
    }

    @Test
    public void facebookInviteGivesSpins() throws Exception {
        // Request turns the two entries into two installed friends, so the success message is
        // formatted with 2.
        System.setProperty("facebook.friends", "f7:Anu;f8:Bala");
        PlatformActivity lobby = loginWithFacebook("fb900,Wheeler,");
        LuckyWheelActivity wheel = openFromLobby(lobby, R.id.lytMiniGameWheel, LuckyWheelActivity.class);
        wheel.findViewById(R.id.btnInvite).performClick();
        waitFor("the invite dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.txt_dialog_message) != null);
        assertEquals(wheel.getString(R.string.invite_success, 2L),
                ((TextView) latestDialog().findViewById(R.id.txt_dialog_message)).getText().toString());
    }

    @Test
    public void guestAskedToLogInForSpinsGoesBackToLogin() throws Exception {
        PlatformActivity lobby = loginAsGuest("Guesty");
        LuckyWheelActivity wheel = openFromLobby(lobby, R.id.lytMiniGameWheel, LuckyWheelActivity.class);
        wheel.findViewById(R.id.btnInvite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A guest's invite opens the sign-in prompt. Choosing Facebook finishes the wheel and
        // leaves FACEBOOK on the application, for the lobby to take up on resume as LoginTest
        // checks.
        android.support.v4.app.DialogFragment prompt = (android.support.v4.app.DialogFragment)
                wheel.getSupportFragmentManager().findFragmentByTag("guest_fb_wechat_prompt");
        assertNotNull(prompt);
        prompt.getView().findViewById(R.id.btn_facebook_login).performClick();
        assertTrue(wheel.isFinishing());
        assertEquals(UserDetailObject.LoginType.FACEBOOK, ((BelraTo) wheel.getApplication()).getLoginType());
    }

    @Test
    public void helpShowsTheServersText() throws Exception {
        PlatformActivity lobby = loginAsGuest("Reader");
        LuckyWheelActivity wheel = openFromLobby(lobby, R.id.lytMiniGameWheel, LuckyWheelActivity.class);
        wheel.onHelp(null);
        Dialog help = latestDialog();
        assertEquals("Lucky Wheel", ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) help.findViewById(R.id.txt_help)).getText().toString().startsWith("One free play"));
    }
}
