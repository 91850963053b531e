/*
 * Robolectric tests of the card table activity, run against the local servers from AppTestBase.
 * Each test logs in as a guest, and most open a table with a lobby button, then wait until seat
 * 0's see-cards button shows that cards were dealt. The table's controller is kept in a field so
 * leaveTable can end its lifecycle after the test. Tests act through the table's views, or by
 * calling its event handler directly. They read the player's state from the private myUserDetails
 * field and check views, toasts, dialogs, notifications and the backend's stored cash.
 */
package belrato.com.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import belrato.com.tp.game.BelratoGame;
import belrato.com.tp.game.MyUserDetails;
import belrato.com.tp.objects.UserDetailObject;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameTableTest extends AppTestBase {
    /**
     * Set by open or by tests that build the table themselves; it stays null when a test fails
     * before that.
     */
    private ActivityController<BelratoGame> table;
    private String userId;

    @After
    public void leaveTable() {
        // The isDestroyed check keeps a lifecycle the test already ended from being driven a
        // second time.
        if (table != null && !table.get().isDestroyed()) {
            table.pause().stop().destroy();
        }
    }

    /** Logs in as a guest and opens the table the lobby button opens, waiting for the deal. */
    private BelratoGame open(int button) throws Exception {
        PlatformActivity lobby = loginAsGuest("Asha Rao");
        userId = UserDetailObject.getInstance(lobby).getUserId();
        // Waits until a lobby button is shown before clicking the requested one, so the click
        // reaches a laid-out lobby.
        waitFor("the lobby", () -> fragmentView(lobby, R.id.platformFragment).findViewById(R.id.btn_variation_of_the_day).isShown());
        fragmentView(lobby, R.id.platformFragment).findViewById(button).performClick();
        // The lobby click only records the intent; the test builds and starts the table activity
        // from it.
        Intent intent = shadowOf(lobby).getNextStartedActivity();
        table = Robolectric.buildActivity(BelratoGame.class, intent).setup();
        BelratoGame game = table.get();
        // Seat 0 is the player's own seat, and its see-cards button appears once cards are dealt.
        waitFor("the deal", () -> seat(game, 0).findViewById(R.id.btn_see_cards).isShown());
        return game;
    }

    private static View seat(BelratoGame game, int i) {
        // Seats are found by id name, user_0 to user_5; the loops here treat seats 1 to 5 as the
        // other players.
        return game.findViewById(game.getResources().getIdentifier("user_" + i, "id", game.getPackageName()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The showing message dialog with this text (a late lobby dialog may be shown after it). */
    private static Dialog messageDialog(String message) {
        return shownDialog(R.id.txt_dialog_message, message);
    }

    /**
     * Reads the table's private player state by reflection and wraps any reflection error in an
     * IllegalStateException.
     */
    private static MyUserDetails me(BelratoGame game) {
        try {
            Field f = BelratoGame.class.getDeclaredField("myUserDetails");
            f.setAccessible(true);
            return (MyUserDetails) f.get(game);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitForMyTurn(BelratoGame game) throws Exception {
        // A turn is taken to be the player's when the chaal button is enabled and the bottom
        // action bar is shown.
        waitFor("my turn", () -> game.findViewById(R.id.btn_chaal).isEnabled() && game.findViewById(R.id.bottom_action).isShown());
    }

    @Test
    public void joinSeatsThePlayerWithTheOthersAndTheTableInfo() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        // The seat shows only the first word of the guest name.
        assertEquals("Asha", text(seat(game, 0), R.id.txt_user_name));
        int houses = 0;
        // Counts the seats from 1 to 5 that are shown and labelled House; the server is expected
        // to seat exactly two.
        for (int i = 1; i < 6; i++) {
            houses += seat(game, i).findViewById(R.id.user_inner_layout).isShown()
                    && text(seat(game, i), R.id.txt_user_name).equals("House") ? 1 : 0;
        }
        assertEquals(2, houses);
        // 3200 is 32 times the boot of 100, and 25600 is 8 times 3200.
        assertEquals("Boot: 100", text(game.getWindow().getDecorView(), R.id.txt_info_bet));
        assertEquals("Max bet: 3200", text(game.getWindow().getDecorView(), R.id.txt_info_max_bet));
        assertEquals("Pot limit: 25600", text(game.getWindow().getDecorView(), R.id.txt_info_pot_limit));
    }

    @Test
    public void failedConnectionShowsItsMessageAndLeaves() throws Exception {
        // The stopped server makes the table's connection fail. The finally block starts a new
        // server on 9339 and stores it in the shared field for later tests.
        stopQuietly(game);
        try {
            PlatformActivity lobby = loginAsGuest("Offline");
            fragmentView(lobby, R.id.platformFragment).findViewById(R.id.play_normal).performClick();
            table = Robolectric.buildActivity(BelratoGame.class, shadowOf(lobby).getNextStartedActivity()).setup();
            BelratoGame g = table.get();
            // The dialog is matched by its text, because a late lobby dialog may be shown above
            // the error.
            waitFor("the error", () -> messageDialog(g.getString(R.string.server_connect_failed)) != null);
            messageDialog(g.getString(R.string.server_connect_failed)).findViewById(R.id.btn_dialog_positive).performClick();
            assertTrue(g.isFinishing());
        } finally {
            game = new GameServer();
            game.start(9339);
        }
    }

    @Test
    public void blindChaalAndRaiseFollowTheMoves() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        waitForMyTurn(game);
        View screen = game.getWindow().getDecorView();
        // The opening bet equals the boot. Raise doubles it, 100 to 200, and unraise halves it
        // back to 100.
        assertEquals("100", text(screen, R.id.txt_bet_amt));
        game.findViewById(R.id.btn_raise).performClick();
        assertEquals("200", text(screen, R.id.txt_bet_amt));
        game.findViewById(R.id.btn_unraise).performClick();
        assertEquals("100", text(screen, R.id.txt_bet_amt));
        // The chaal deducts the bet from the player's score, and from the cash text, at once,
        // before any server reply.
        long before = me(game).getUserScore();
        game.findViewById(R.id.btn_chaal).performClick();
        assertEquals(before - 100, me(game).getUserScore());
        assertEquals(String.valueOf(before - 100), text(screen, R.id.txt_cash_in_hand));
        // Waits until the turn has passed and the pot text "Rs. N" (parsed after substring(4)
        // removes the prefix) reaches at least 500.
        waitFor("the next player's move", () -> !game.findViewById(R.id.btn_chaal).isEnabled()
                && text(screen, R.id.txt_pot_value).startsWith("Rs. ") && Long.parseLong(text(screen, R.id.txt_pot_value).substring(4)) >= 500);
        // By then the backend's stored cash already shows the 100 that was spent.
        assertEquals(before - 100, backendCash(userId));
    }

    @Test
    public void seeingCardsShowsThemAndDoublesTheBet() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        game.findViewById(R.id.btn_see_cards).performClick();
        // Either 200 or 400 is accepted as the bet after seeing cards.
        waitFor("the seen event", () -> me(game).getMyBetAmount() == 200 || me(game).getMyBetAmount() == 400);
        assertTrue(seat(game, 0).findViewById(R.id.cards_seen).isShown());
        // Card image names are joined with '#'. The first card's image must come from the drawable
        // resource named by the first of them.
        String[] cards = me(game).getCardSeriesImage().split("#");
        int expected = game.getResources().getIdentifier(cards[0], "drawable", game.getPackageName());
        assertEquals(expected, shadowOf(((android.widget.ImageView) seat(game, 0).findViewById(R.id.card_1)).getDrawable()).getCreatedFromResId());
        // Tapping the cards area opens the zoomed-card window.
        seat(game, 0).findViewById(R.id.layout_cards_buttons).performClick();
        assertTrue(game.findViewById(R.id.window_zoom_card).isShown());
    }

    @Test
    public void packingLeavesTheRoundToTheOthersUntilGameOver() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        waitForMyTurn(game);
        // Packing marks seat 0 at once. The others then play on until a winner is shown, a "Next
        // game in" countdown follows, and then a new deal.
        game.findViewById(R.id.btn_pack).performClick();
        assertEquals(game.getString(R.string.player_status_packd), text(seat(game, 0), R.id.txt_user_status));
        waitFor("the winner", () -> game.findViewById(R.id.winner_layout).isShown());
        // With the player packed, the winner shown is House.
        assertEquals("House", text(game.getWindow().getDecorView(), R.id.txt_winner_name));
        assertTrue(text(game.getWindow().getDecorView(), R.id.txt_winner_earning).startsWith("Rs. "));
        waitFor("the count down", () -> text(game.getWindow().getDecorView(), R.id.txt_notification_area).startsWith("Next game in"));
        waitFor("the next round", () -> seat(game, 0).findViewById(R.id.btn_see_cards).isShown());
    }

    @Test
    public void sideShowNeedsBothSeenThenShowsBothHands() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        game.findViewById(R.id.btn_see_cards).performClick();
        waitForMyTurn(game);
        // The first side show is refused with a toast because the other side is blind. After a
        // chaal, and the house moving (chaal disabled), the second attempt shows a dialog with
        // both hands.
        game.findViewById(R.id.btn_sideshow).performClick();
        waitFor("the refusal", () -> game.getString(R.string.sideshow_blind_not_possible).equals(ShadowToast.getTextOfLatestToast()));
        waitForMyTurn(game);
        game.findViewById(R.id.btn_chaal).performClick();
        waitFor("the house to see", () -> !game.findViewById(R.id.btn_chaal).isEnabled());
        waitForMyTurn(game);
        game.findViewById(R.id.btn_sideshow).performClick();
        waitFor("the side show result", () -> {
            // latestDialog is null once the newest dialog has closed; the result dialog is
            // recognised by its SSWCard1 view.
            Dialog d = latestDialog();
            return d != null && d.findViewById(R.id.SSWCard1) != null;
        });
        Dialog result = latestDialog();
        assertTrue(text(result.getWindow().getDecorView(), R.id.SSusername01).length() > 0);
    }

    @Test
    public void myTimerRunningOutPacksMe() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        waitForMyTurn(game);
        // Advances the looper's clock by 21 seconds with no real time passing, so the turn timer
        // runs out locally first. The server's pack is then awaited over the network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(game.getString(R.string.player_status_timeup), text(seat(game, 0), R.id.txt_user_status));
        waitFor("the server to pack me", () -> me(game).getPackedCards() && !game.findViewById(R.id.btn_chaal).isEnabled());
    }

    @Test
    public void flexiSwitchesCardsForTheFee() throws Exception {
        // The flexi button opens a table titled FLEXI.
        BelratoGame game = open(R.id.btn_flexi);
        assertEquals("FLEXI", text(game.getWindow().getDecorView(), R.id.txt_table_name));
        game.findViewById(R.id.btn_see_cards).performClick();
        waitFor("the switch button", () -> seat(game, 0).findViewById(R.id.btn_switch_cards).isShown());
        long cash = me(game).getUserScore();
        seat(game, 0).findViewById(R.id.btn_switch_cards).performClick();
        // A switch costs 100 from the score and deals a new set of three card names.
        waitFor("new cards", () -> me(game).getUserScore() == cash - 100);
        assertEquals(3, me(game).getCardSeriesImage().split("#").length);
    }

    @Test
    public void switchTableSeatsThePlayerElsewhere() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        // The test waits for a room id that differs from this one and is above 0, then for a deal
        // at the new table.
        int room = me(game).getMyCurrentRoomId();
        game.findViewById(R.id.drawerIcon).performClick();
        assertTrue(game.findViewById(R.id.window_drawer).isShown());
        game.findViewById(R.id.btnSwitchTable).performClick();
        waitFor("another table", () -> me(game).getMyCurrentRoomId() != room && me(game).getMyCurrentRoomId() > 0);
        waitFor("the deal there", () -> seat(game, 0).findViewById(R.id.btn_see_cards).isShown());
    }

    @Test
    public void chatAndStickersShowAsBubblesOnMySeat() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        ViewGroup bubbles = (ViewGroup) game.findViewById(R.id.stickerFrame);
        game.findViewById(R.id.btn_chat).performClick();
        assertTrue(game.findViewById(R.id.chat_window).isShown());
        ListView list = (ListView) game.findViewById(R.id.list_chat_messages);
        // Picking the first canned chat row puts a bubble into stickerFrame.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor("the chat bubble", () -> bubbles.getChildCount() > 0);
        // 200 ms of real time, then 10 emulated seconds, are needed for the bubble to be removed
        // again.
        idle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, bubbles.getChildCount());

        game.findViewById(R.id.btnSticker).performClick();
        assertTrue(game.findViewById(R.id.sticker_window).isShown());
        ViewGroup grid = (ViewGroup) game.findViewById(R.id.lytLinearSticker);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        assertFalse(game.findViewById(R.id.sticker_window).isShown());
        waitFor("the sticker bubble", () -> bubbles.getChildCount() > 0);
    }

    @Test
    public void drawerOffersHelpBuyingAndTheLeaderboard() throws Exception {
        BelratoGame game = open(R.id.btn_flexi);
        game.findViewById(R.id.drawerIcon).performClick();
        // Help shows a dialog titled after the table type, Flexi here.
        game.findViewById(R.id.help).performClick();
        assertEquals("Flexi", text(latestDialog().getWindow().getDecorView(), R.id.title));
        latestDialog().dismiss();
        game.findViewById(R.id.drawerIcon).performClick();
        game.findViewById(R.id.btn_buy_cash).performClick();
        // Buy cash starts InAppActivity.
        assertEquals(InAppActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game.findViewById(R.id.drawerIcon).performClick();
        game.findViewById(R.id.leaderboard_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For a guest, the leaderboard shows a prompt fragment instead of the board.
        assertNotNull(game.getSupportFragmentManager().findFragmentByTag("guest_fb_wechat_prompt"));
    }

    @Test
    public void leavingAsksThenSavesTheCash() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        game.onBackPressed();
        Dialog quit = latestDialog();
        // Back first shows the quit dialog with its extra button visible.
        assertEquals(game.getString(R.string.quit_msg), text(quit.getWindow().getDecorView(), R.id.txt_dialog_message));
        assertTrue(quit.findViewById(R.id.btn_dialog_extra).isShown());
        long cash = me(game).getUserScore();
        quit.findViewById(R.id.btn_dialog_positive).performClick();
        waitFor("the table to close", game::isFinishing);
        // Once the table finishes, the cached user cash equals the table score read just before
        // confirming.
        assertEquals(cash, UserDetailObject.getInstance(game).getUserCash());
    }

    @Test
    public void myTurnInTheBackgroundPostsANotification() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        android.app.ActivityManager am = (android.app.ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app treat itself as not in the foreground, so the coming
        // turn is announced with exactly one notification.
        shadowOf(am).setProcesses(Collections.emptyList());
        waitForMyTurn(game);
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void blindsPastTheLimitShowTheCardsAndDoubleTheBet() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        waitForMyTurn(game);
        // Four recorded blinds put the player past the blind limit. The chaal is refused with a
        // toast, the cards turn seen and the bet doubles from 100 to 200.
        for (int i = 0; i < 4; i++) {
            me(game).setBlindPlayed();
        }
        game.findViewById(R.id.btn_chaal).performClick();
        assertEquals(game.getString(R.string.blind_not_allowed), ShadowToast.getTextOfLatestToast());
        assertTrue(me(game).getCardsSeen());
        assertEquals(200, me(game).getMyBetAmount());
    }

    @Test
    public void raiseStopsAtTheMaxBet() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        waitForMyTurn(game);
        // Starting at the 3200 max bet, a raise is refused with a toast, the bet stays at 3200 and
        // the raise button is disabled.
        me(game).setMyBetAmount(3200);
        game.findViewById(R.id.btn_raise).performClick();
        assertEquals(game.getString(R.string.max_bet_reached), ShadowToast.getTextOfLatestToast());
        assertEquals(3200, me(game).getMyBetAmount());
        assertFalse(game.findViewById(R.id.btn_raise).isEnabled());
    }

    @Test
    public void rejectingTooManySideShowsAcceptsInstead() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        int house = -1;
        // The opponent is the room user whose name starts with "house", taken from the private
        // mRoom field.
        java.util.Map<Integer, it.gotoandplay.smartfoxclient.data.User> users = me(game).getMyCurrentRoomId() > 0
                ? ((it.gotoandplay.smartfoxclient.data.Room) field(game, "mRoom")).getUserList() : null;
        for (it.gotoandplay.smartfoxclient.data.User u : users.values()) {
            if (u.getName().startsWith("house")) {
                house = u.getId();
            }
        }
        // Three recorded side shows reach the limit, so the reject button's click is turned into
        // an accept and the count resets to 0.
        for (int i = 0; i < 3; i++) {
            me(game).setSideShowPlayed();
        }
        // Builds by hand the server's extension response for a side-show request from the house
        // player, with a bet of 200, and passes it straight to handleEvent.
        it.gotoandplay.smartfoxclient.data.SFSObject params = new it.gotoandplay.smartfoxclient.data.SFSObject();
        params.put("dataObj", it.gotoandplay.smartfoxclient.data.SFSObject.fromJson(new org.json.JSONObject()
                .put("_cmd", "show").put("code", 0).put("oppId", house).put("uid", me(game).getUserId()).put("pBets", 200)));
        game.handleEvent(new it.gotoandplay.smartfoxclient.SFSEvent("onExtensionResponse", params));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog invite = latestDialog();
        invite.findViewById(R.id.SSRButton).performClick();
        assertEquals(game.getString(R.string.sideshow_forced_accept), ShadowToast.getTextOfLatestToast());
        assertEquals(0, me(game).getSideShowPlayed());
    }

    @Test
    public void vipTableRefusesAUserWithTooLittleCash() throws Exception {
        PlatformActivity lobby = loginAsGuest("Small Purse");
        // Waits for VIP rooms in the zone list and launches the first one by zone name; a new
        // guest's cash is refused with the VIP login error.
        waitFor("the rooms", () -> ZoneListing.getInstance(lobby).getVipRooms().size() > 0);
        PlayVipPlatformFragment.launchVipTable(lobby, ZoneListing.getInstance(lobby).getVipRooms().get(0).zoneName);
        table = Robolectric.buildActivity(BelratoGame.class, shadowOf(lobby).getNextStartedActivity()).setup();
        BelratoGame g = table.get();
        assertTrue(g.getIntent().getBooleanExtra(BelratoGame.IS_VIP, false));
        waitFor("the refusal", () -> messageDialog(g.getString(R.string.sfs_login_error_vip)) != null);
    }

    @Test
    public void rateUsFromTheQuitDialogCreditsOnce() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        long before = backendCash(userId);
        game.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The extra button of the quit dialog starts an intent for the app's store page. The
        // backend then credits 500 and a success message is shown.
        latestDialog().findViewById(R.id.btn_dialog_extra).performClick();
        assertEquals("market://details?id=belrato.com.tp", shadowOf(game).getNextStartedActivity().getDataString());
        waitFor("the credit", () -> messageDialog(game.getString(R.string.rate_us_credit_success, 500)) != null);
        assertEquals(before + 500, backendCash(userId));
        messageDialog(game.getString(R.string.rate_us_credit_success, 500)).dismiss();
        // Reopening the quit dialog after the credit hides the extra button, so the credit can
        // happen only once.
        game.onBackPressed();
        assertFalse(latestDialog().findViewById(R.id.btn_dialog_extra).isShown());
    }

    @Test
    public void botStartedWithItsExtrasSitsInBesideThePlayer() throws Exception {
        BelratoGame game = open(R.id.play_normal);
        // The bot activity joins with its own user id, password, zone and quick-play extras, and
        // must appear under its name in one of seats 1 to 5.
        Intent bot = new Intent(game, belrato.com.tp.game.BelratoBot.class)
                .putExtra(BelratoGame.SFS_USER_ID, "bot-robo")
                .putExtra(BelratoGame.SFS_PASSWORD, "auto#bot:0:Robo:0@bot")
                .putExtra(BelratoGame.SFS_ZONE_NAME, "BelraTo DummyClub-1")
                .putExtra(BelratoGame.IS_QUICK_PLAY, true);
        ActivityController<belrato.com.tp.game.BelratoBot> robot = Robolectric.buildActivity(belrato.com.tp.game.BelratoBot.class, bot).setup();
        java.util.function.BooleanSupplier seated = () -> {
            for (int i = 1; i < 6; i++) {
                if (seat(game, i).findViewById(R.id.user_inner_layout).isShown() && text(seat(game, i), R.id.txt_user_name).equals("Robo")) {
                    return true;
                }
            }
            return false;
        };
        try {
            waitFor("the bot in a seat", seated);
            // Destroying the bot must take it out of its seat. The finally block destroys it if an
            // earlier wait failed.
            robot.pause().stop().destroy();
            waitFor("the closed bot to leave", () -> !seated.getAsBoolean());
        } finally {
            if (!robot.get().isDestroyed()) {
                robot.pause().stop().destroy();
            }
        }
    }

    /**
     * Reads a private field declared on the object's own class, not a superclass, and wraps
     * reflection errors in an IllegalStateException.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
