/*
 * Base for Robolectric tests that run the app against a local game server on port 9339 and a local
 * HTTP backend on a free port. Before each test it starts both servers once per JVM and points the
 * app's backend setting at them. It also clears the facebook.* and wechat.auth properties and
 * nulls each listed class's static fields of its own type, so those objects are rebuilt. After
 * each test it cancels and stops the app's request queue. Helpers pump the main looper while real
 * network threads run, and drive the login screens into the lobby.
 */
package belrato.com.tp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import belrato.com.tp.objects.HelpObject;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.GuestSession;
import belrato.com.tp.utils.RequestQueueProvider;
import belrato.com.tp.utils.WechatSession;
import standin.BackendServer;
import standin.GameServer;

/**
 * Runs the app as README's start does: the backend and game-server stand-ins on this machine and
 * the app pointed at them. Each test starts from a fresh install (the app's singletons dropped).
 */
public abstract class AppTestBase {
    /**
     * Shared by all tests in the JVM. A test that stops the game server must put a new one back in
     * this field.
     */
    protected static BackendServer backend;
    protected static GameServer game;

    @Before
    public void startStandIns() throws Exception {
        // The lock and null check start the servers only once. Both fields are assigned only after
        // both start calls have returned.
        synchronized (AppTestBase.class) {
            if (backend == null) {
                GameServer server = new GameServer();
                // Fixed port. GameTableTest's failed-connection test restarts a server on this
                // same port when it finishes.
                server.start(9339);
                BackendServer web = new BackendServer();
                // Port 0 lets the backend take any free port; base() then gives the address the
                // app is pointed at.
                web.start(0);
                game = server;
                backend = web;
            }
        }
        // Set before every test, so a test that changed this property cannot point the next test
        // elsewhere.
        System.setProperty(RequestQueueProvider.BACKEND_SETTING, backend.base());
        // Tests set these to choose the Facebook user, friends or WeChat auth answer. Clearing
        // them keeps one test's login from reaching the next.
        System.clearProperty("facebook.user");
        System.clearProperty("facebook.friends");
        System.clearProperty("wechat.auth");
        // Each static field whose declared type is the class itself is set to null, for example
        // RequestQueueProvider's instance field. This way no object from the previous test is
        // found there.
        for (Class<?> type : new Class<?>[]{UserDetailObject.class, GuestSession.class, WechatSession.class,
                RequestQueueProvider.class, HelpObject.class, ZoneListing.class, com.facebook.Session.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The Session class also keeps a static collection named helpers, which is emptied
        // separately because the type check above does not match it.
        Field helpers = com.facebook.Session.class.getDeclaredField("helpers");
        helpers.setAccessible(true);
        ((java.util.Collection<?>) helpers.get(null)).clear();
        com.facebook.Session.setActiveSession(null);
    }

    /** Stops what the test's app left running on the network, so that nothing reaches the next test. */
    @After
    public void stopRequests() throws Exception {
        // The field is read directly so that null means no queue was ever made in this test, and
        // there is nothing to stop.
        Field f = RequestQueueProvider.class.getDeclaredField("instance");
        f.setAccessible(true);
        RequestQueueProvider queue = (RequestQueueProvider) f.get(null);
        if (queue != null) {
            // The filter accepts every request, so all pending ones are cancelled before the
            // queue's threads stop, and late responses cannot touch the next test.
            queue.getRequestQueue().cancelAll(request -> true);
            queue.getRequestQueue().stop();
        }
    }

    /** Lets the main thread and the network threads run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 seconds of real time. Each pass advances the main looper by 100 ms of
        // emulated time, then sleeps 20 ms so network threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One final check after the deadline, so a condition that came true during the last sleep
        // still passes; otherwise the message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Same pumping as waitFor but with no condition, so it always runs for the full wall-clock
     * time given.
     */
    protected static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Builds and fully starts the main activity, then runs what its startup posted to the main
     * looper, so the first fragments exist on return.
     */
    protected static PlatformActivity platform() {
        PlatformActivity activity = Robolectric.buildActivity(PlatformActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The view of the platform's login or lobby fragment. */
    protected static View fragmentView(PlatformActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id).getView();
    }

    /** The showing dialog whose text view textId says text (a later dialog may be shown after it). */
    protected static Dialog shownDialog(int textId, String text) {
        // Scans every dialog ever shown, oldest first, so a match is found even under a newer
        // dialog. A dialog counts only if it is still showing and its view with that id holds
        // exactly the text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = (TextView) d.findViewById(textId);
            if (d.isShowing() && t != null && text.equals(t.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Signs up a guest through the app's own dialogs and waits for the lobby. */
    protected static PlatformActivity loginAsGuest(String name) throws Exception {
        PlatformActivity activity = platform();
        // After each click the looper is idled so the dialog fragment it shows exists before
        // dialogView looks it up by tag.
        fragmentView(activity, R.id.loginFragment).findViewById(R.id.btn_guest_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogView(activity, "guest_prompt_dialog").findViewById(R.id.btn_guest_proceed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = dialogView(activity, "guest_login_dialog");
        ((android.widget.EditText) login.findViewById(R.id.edit_guest_name)).setText(name);
        login.findViewById(R.id.btn_guest_play).performClick();
        // Waits for both the lobby fragment to be shown and the cached user cash to be above zero.
        waitFor("the lobby with cash", () -> fragmentView(activity, R.id.platformFragment).isShown()
                && UserDetailObject.getInstance(activity).getUserCash() > 0);
        return activity;
    }

    /** Logs in through the login screen's Facebook button as the user "id,name,email". */
    protected static PlatformActivity loginWithFacebook(String user) throws Exception {
        System.setProperty("facebook.user", user);
        PlatformActivity activity = platform();
        fragmentView(activity, R.id.loginFragment).findViewById(R.id.btn_facebook_login).performClick();
        // The id is the part before the first comma: "u1,Some User,x" gives "u1". The backend's
        // cash lookup is keyed by this id.
        String id = user.split(",")[0];
        waitFor("the Facebook lobby", () -> fragmentView(activity, R.id.platformFragment).isShown()
                && backendCash(id) > 0 && UserDetailObject.getInstance(activity).getUserCash() > 0);
        return activity;
    }

    protected static View dialogView(PlatformActivity activity, String tag) {
        // Looks up a support-library dialog fragment by tag; an unknown tag makes getView fail
        // with a NullPointerException.
        return ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Starts the activity the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent it returns, so a second call yields the one started after
        // it. The assertion checks the target class before the activity is built and started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static long backendCash(String id) {
        return BackendServer.cashOf(id);
    }

    /**
     * An IOException while stopping is ignored, so a cleanup path cannot fail here.
     */
    protected static void stopQuietly(GameServer server) {
        try {
            server.stop();
        } catch (IOException ignored) {
        }
    }
}
