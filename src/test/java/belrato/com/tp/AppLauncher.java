package belrato.com.tp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import belrato.com.tp.game.BelratoBot;
import belrato.com.tp.game.BelratoGame;
import belrato.com.tp.utils.RequestQueueProvider;
import standin.BackendServer;
import standin.GameServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the app as its launcher would, with Robolectric as the host: SplashActivity, then every
 * activity the app starts, from any context. It does the host's part only, as a device does:
 * an activity opened over another pauses and stops it; one that finishes hands its result to the
 * activity that started it for one, which is restarted and resumed. It starts the backend
 * stand-in and the game server stand-in (stubs/standin) that the app talks to.
 *
 * System properties: "steps", what a user does, separated by ';': "click:ID" (an id name, or
 * else the text or tag of a shown view), "item:ID=N" (row N, from 0, of a list), "type:ID=TEXT",
 * "wait:SECONDS", "back", "home" (the app goes to the background), "push:JSON" (a Parse push
 * arrives), "notification" (a tap on the latest notification), and "bot:NAME", which starts
 * BelratoBot as NAME at a Play Now table beside the player; "shot", the screenshot file (default
 * target/screen.png). Toasts, notifications and intents that leave the app are printed as they
 * happen; after the steps it prints the texts on the screen and writes the picture.
 * Not part of the test run; the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /** An activity of the task, and the request code it was started for (-1: none). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<Entry>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** Whether the app is in the background (its top activity stopped). */
    private boolean home;
    private int toastsSeen;
    private final Set<Notification> notificationsSeen = new HashSet<Notification>();
    private StatusBarNotification latestNotification;

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start(Integer.getInteger("backend.port", 0));
        System.setProperty(RequestQueueProvider.BACKEND_SETTING, backend.base());
        System.out.println("backend stand-in: " + backend.base());
        GameServer game = new GameServer();
        game.start(Integer.parseInt(app.getString(R.string.BelratoPort)));
        System.out.println("game server stand-in: 127.0.0.1:" + game.port());
        // The device's media player takes the app's sounds (Robolectric's knows no media until told).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        setForeground(true);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle(2);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (step.startsWith("click:")) {
                find(step.substring(6)).performClick();
            } else if (step.startsWith("item:")) {
                String[] kv = step.substring(5).split("=", 2);
                AdapterView<?> list = (AdapterView<?>) find(kv[0]);
                int n = Integer.parseInt(kv[1]);
                View row = list.getChildAt(n - list.getFirstVisiblePosition());
                if (row == null) {
                    row = list.getAdapter().getView(n, null, list);
                }
                list.performItemClick(row, n, list.getItemIdAtPosition(n));
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((TextView) find(kv[0])).setText(kv.length > 1 ? kv[1] : "");
            } else if (step.startsWith("wait:")) {
                settle(Double.parseDouble(step.substring(5)));
                continue;
            } else if (step.startsWith("bot:")) {
                String name = step.substring(4);
                Intent bot = new Intent(top(), BelratoBot.class)
                        .putExtra(BelratoGame.SFS_USER_ID, "bot-" + name)
                        .putExtra(BelratoGame.SFS_PASSWORD, "auto#bot:0:" + name + ":0@bot")
                        .putExtra(BelratoGame.SFS_ZONE_NAME, "BelraTo DummyClub-1")
                        .putExtra(BelratoGame.IS_QUICK_PLAY, true);
                Robolectric.buildActivity(BelratoBot.class, bot).setup();
            } else if (step.equals("back")) {
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
            } else if (step.equals("home")) {
                stack.peek().controller.pause().stop();
                setForeground(false);
                home = true;
            } else if (step.startsWith("push:")) {
                app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                        .putExtra("com.parse.Data", step.substring(5)));
            } else if (step.equals("notification")) {
                tapLatestNotification();
            }
            settle(1);
        }
        print();
        shoot(System.getProperty("shot", "target/screen.png"));
    }

    private Activity top() {
        return stack.peek().activity();
    }

    /** Marks the app's process as in the foreground or not, as ActivityManager tells it. */
    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Follows an intent that a context of the app started, as the system would. */
    private void follow(Intent intent, int requestCode) throws ClassNotFoundException {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        ComponentName component = intent.getComponent();
        if (component == null && target != null) {
            component = new ComponentName(target.activityInfo.packageName, target.activityInfo.name);
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("leaves the app: action " + intent.getAction() + ", data " + intent.getDataString()
                    + ", package " + (component != null ? component.getPackageName() : intent.getPackage()));
            return;
        }
        boolean launcher = Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
        if (launcher) {
            // The app's task is brought to the front as it was.
            bringToFront();
            return;
        }
        open(new Intent(intent).setComponent(component), requestCode);
    }

    private void bringToFront() {
        if (home) {
            leaveHome();
            stack.peek().controller.restart().resume();
        }
    }

    /** The app comes back from the background. */
    private void leaveHome() {
        home = false;
        setForeground(true);
    }

    /** Opens an activity over the top one, which is paused, then stopped (and destroyed if it finishes). */
    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Entry beneath = stack.peek();
        boolean wasHome = home;
        if (wasHome) {
            leaveHome();
        } else if (beneath != null) {
            beneath.controller.pause();
        }
        stack.push(new Entry(Robolectric.buildActivity(type, intent).setup(), requestCode));
        if (beneath != null) {
            if (!wasHome) {
                beneath.controller.stop();
            }
            if (beneath.activity().isFinishing()) {
                stack.remove(beneath);
                beneath.controller.destroy();
            }
        }
    }

    /** The top activity finished: it is paused, its result goes to the one beneath, which comes back, and it is destroyed. */
    private void close() {
        Entry done = stack.pop();
        done.controller.pause();
        Entry beneath = stack.peek();
        beneath.controller.restart();
        if (done.requestCode >= 0) {
            ShadowActivity result = shadowOf(done.activity());
            shadowOf(beneath.activity()).callOnActivityResult(done.requestCode, result.getResultCode(), result.getResultIntent());
        }
        beneath.controller.resume();
        done.controller.stop().destroy();
    }

    /** Lets time pass on the main thread, and on the network threads, following started activities. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            report();
            List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            shadowOf(app).clearNextStartedActivities();
            for (ShadowActivity.IntentForResult next : started) {
                follow(next.intent, next.requestCode);
            }
            if (started.isEmpty() && top().isFinishing() && stack.size() > 1) {
                close();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Prints each toast, and each notification posted, since the last look. */
    private void report() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            String text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            System.out.println("toast: " + text);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(nm).getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (notificationsSeen.add(n)) {
                latestNotification = posted;
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private void tapLatestNotification() throws Exception {
        Notification n = latestNotification.getNotification();
        n.contentIntent.send();
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(latestNotification.getTag(), latestNotification.getId());
        }
    }

    /** The shown view with this id name, or else the shown view whose text or tag is NAME. */
    private View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : roots()) {
            View v = id != 0 ? root.findViewById(id) : withTextOrTag(root, name);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new IllegalStateException("no view " + name + " on screen");
    }

    private View withTextOrTag(View v, String name) {
        if (!v.isShown()) {
            return null;
        }
        if (name.equals(String.valueOf(v.getTag()))
                || v instanceof TextView && name.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withTextOrTag(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialogs still showing, newest first. */
    private List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(0, dialog);
            }
        }
        return showing;
    }

    /** The newest dialog still showing, or null. */
    private Dialog topDialog() {
        List<Dialog> showing = showingDialogs();
        return showing.isEmpty() ? null : showing.get(0);
    }

    private Iterable<View> roots() {
        List<View> roots = new ArrayList<View>();
        for (Dialog dialog : showingDialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private void print() {
        if (home) {
            System.out.println("== home screen: the app is in the background, " + top().getClass().getSimpleName() + " stopped");
            return;
        }
        System.out.println("== screen: " + top().getClass().getSimpleName());
        for (View root : roots()) {
            printTexts(root);
        }
    }

    private void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private void shoot(String file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
