/*
 * Robolectric tests of the lobby's table and mini-game buttons for a signed-in guest. Each click
 * is judged by the next intent the activity started. lobbyReady waits until the lobby and the room
 * lists have loaded, started takes the next intent, and assertTable checks what every quick-play
 * table shares before each test checks its own zone, name, password or mats. Room lists come from
 * ZoneListing, and their sizes fix how many buttons the VIP and variation lists must show.
 */
package belrato.com.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import belrato.com.tp.game.BelratoGame;
import belrato.com.tp.minigame.LuckyWheelActivity;
import belrato.com.tp.minigame.SlotActivity;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class TableChoiceTest extends AppTestBase {

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call matches
     * exactly one click. A null result means the click started nothing.
     */
    private static Intent started(PlatformActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    private static void assertTable(Intent intent, String zone) {
        assertEquals(BelratoGame.class.getName(), intent.getComponent().getClassName());
        assertEquals(zone, intent.getStringExtra(BelratoGame.SFS_ZONE_NAME));
        assertTrue(intent.getBooleanExtra(BelratoGame.IS_QUICK_PLAY, false));
        // Every table here is opened by a guest, whose user id is expected to start with G.
        assertTrue(intent.getStringExtra(BelratoGame.SFS_USER_ID).startsWith("G"));
    }

    private static PlatformActivity lobbyReady() throws Exception {
        PlatformActivity activity = loginAsGuest("Chooser");
        View lobby = fragmentView(activity, R.id.platformFragment);
        // The tests that follow need both the variation-of-the-day button and at least one VIP
        // room.
        waitFor("the refresh and the room lists", () -> lobby.findViewById(R.id.btn_variation_of_the_day).isShown()
                && ZoneListing.getInstance(activity).getVipRooms().size() > 0);
        return activity;
    }

    @Test
    public void playNowAndFlexiOpenTheirTables() throws Exception {
        PlatformActivity activity = lobbyReady();
        View lobby = fragmentView(activity, R.id.platformFragment);
        lobby.findViewById(R.id.play_normal).performClick();
        Intent play = started(activity);
        assertTable(play, "BelraTo DummyClub-1");
        // Play Now joins a zone with a generated auto# password, while Flexi's table must not
        // carry one.
        assertTrue(play.getStringExtra(BelratoGame.SFS_PASSWORD).startsWith("auto#"));

        lobby.findViewById(R.id.btn_flexi).performClick();
        Intent flexi = started(activity);
        assertTable(flexi, "BelraTo Club-76");
        assertEquals("Flexi", flexi.getStringExtra(BelratoGame.GAME_HELP));
        assertEquals("FLEXI", flexi.getStringExtra(BelratoGame.TABLE_NAME));
        assertFalse(flexi.getStringExtra(BelratoGame.SFS_PASSWORD).startsWith("auto#"));
    }

    @Test
    public void specialRoomOpensATableWithItsMats() throws Exception {
        PlatformActivity activity = lobbyReady();
        fragmentView(activity, R.id.platformFragment).findViewById(R.id.play_leela).performClick();
        Intent intent = started(activity);
        assertTable(intent, "BelraTo DummyClub-1");
        String[] mats = intent.getStringArrayExtra(BelratoGame.TABLE_MAT);
        // Mat paths hold the device's density qualifier, so the expected suffix is built the same
        // way. The first mat is passed as the failure message so the actual path is shown.
        String density = Utils.getDeviceQualifier(activity);
        assertEquals(2, mats.length);
        assertTrue(mats[0], mats[0].endsWith("/BelraTo/specialRoom/" + density + "/leela_mat_1.png"));
    }

    @Test
    public void variationOfTheDayShowsAndOpensItsZone() throws Exception {
        PlatformActivity activity = lobbyReady();
        View lobby = fragmentView(activity, R.id.platformFragment);
        String name = ((TextView) lobby.findViewById(R.id.txt_variation_of_the_day_name)).getText().toString();
        assertEquals("Today's variation", ((TextView) lobby.findViewById(R.id.txt_variation_of_the_day_desc)).getText().toString());
        assertFalse(lobby.findViewById(R.id.variation_loading_btn).isShown());
        lobby.findViewById(R.id.btn_variation_of_the_day).performClick();
        Intent intent = started(activity);
        // The zone is the shown name after "BelraTo ", and the table name is its upper-case form.
        // For example, a shown "Joker" gives zone "BelraTo Joker" and table "JOKER".
        assertTable(intent, "BelraTo " + name);
        assertEquals(name.toUpperCase(), intent.getStringExtra(BelratoGame.TABLE_NAME));
    }

    @Test
    public void variationsListTheRoomsHelpFirstThenStraightToTheTable() throws Exception {
        PlatformActivity activity = lobbyReady();
        View lobby = fragmentView(activity, R.id.platformFragment);
        String today = ((TextView) lobby.findViewById(R.id.txt_variation_of_the_day_name)).getText().toString();
        lobby.findViewById(R.id.play_variations).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rooms = (ViewGroup) lobby.findViewById(R.id.scroll_view_container);
        // The day's variation is left out of the list, so five variation rooms give four buttons,
        // and the first button is not today's.
        assertEquals(ZoneListing.getInstance(activity).getVariationRooms().size() - 1, rooms.getChildCount());
        Button room = (Button) rooms.getChildAt(0);
        assertFalse(room.getText().toString().equalsIgnoreCase(today));

        // The first pick of a room shows its help dialog, whose name in upper case matches the
        // button. Play then starts a table named as the button.
        room.performClick();
        Dialog help = latestDialog();
        assertEquals(room.getText().toString(), ((TextView) help.findViewById(R.id.txt_variation_name)).getText().toString().toUpperCase());
        help.findViewById(R.id.btn_play_variation).performClick();
        Intent first = started(activity);
        assertEquals(room.getText().toString(), first.getStringExtra(BelratoGame.TABLE_NAME));

        // A second pick goes straight to a table in the same zone. The assertion fails only if the
        // old help is still showing while a different dialog is the latest.
        room.performClick();
        assertFalse(help.isShowing() && latestDialog() != help);
        assertEquals(first.getStringExtra(BelratoGame.SFS_ZONE_NAME), started(activity).getStringExtra(BelratoGame.SFS_ZONE_NAME));

        // Back leaves the room list and shows the variations button again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lobby.findViewById(R.id.play_variations).isShown());
    }

    @Test
    public void vipRoomsListedAndOpenAVipTable() throws Exception {
        PlatformActivity activity = lobbyReady();
        View lobby = fragmentView(activity, R.id.platformFragment);
        lobby.findViewById(R.id.play_vip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rooms = (ViewGroup) lobby.findViewById(R.id.scroll_view_container);
        // Two VIP rooms are listed, and the second opens zone VIP-2 flagged as VIP.
        assertEquals(2, rooms.getChildCount());
        rooms.getChildAt(1).performClick();
        Intent intent = started(activity);
        assertTable(intent, "BelraTo VIP-2");
        assertTrue(intent.getBooleanExtra(BelratoGame.IS_VIP, false));
    }

    @Test
    public void noRoomsLoadedTellsTheUser() throws Exception {
        // Nothing is expected to answer on port 1 of the loopback address, so the room lists stay
        // empty. The VIP and variation buttons must then each show their fetch-error toast instead
        // of a list.
        System.setProperty(belrato.com.tp.utils.RequestQueueProvider.BACKEND_SETTING, "http://127.0.0.1:1");
        PlatformActivity activity = platform();
        idle(500);
        assertTrue(ZoneListing.getInstance(activity).getVipRooms().isEmpty());
        View lobby = fragmentView(activity, R.id.platformFragment);
        lobby.findViewById(R.id.play_vip).performClick();
        assertEquals(activity.getString(R.string.vip_rooms_fetch_error), ShadowToast.getTextOfLatestToast());
        lobby.findViewById(R.id.play_variations).performClick();
        assertEquals(activity.getString(R.string.variation_rooms_fetch_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniGameButtonsHandOnTheCash() throws Exception {
        PlatformActivity activity = lobbyReady();
        View lobby = fragmentView(activity, R.id.platformFragment);
        // Both mini-games receive the lobby cash as a long CASH extra. The slot tile sits in the
        // mini-game window, which must close once a game is picked.
        long cash = UserDetailObject.getInstance(activity).getUserCash();
        lobby.findViewById(R.id.btn_lucky_wheel).performClick();
        Intent wheel = started(activity);
        assertEquals(LuckyWheelActivity.class.getName(), wheel.getComponent().getClassName());
        assertEquals(cash, wheel.getLongExtra("CASH", 0));

        lobby.findViewById(R.id.minigame_button).performClick();
        assertTrue(lobby.findViewById(R.id.minigame_window).isShown());
        lobby.findViewById(R.id.lytMiniGameSlot).performClick();
        Intent slot = started(activity);
        assertEquals(SlotActivity.class.getName(), slot.getComponent().getClassName());
        assertEquals(cash, slot.getLongExtra("CASH", 0));
        assertFalse(lobby.findViewById(R.id.minigame_window).isShown());
    }
}
