package belrato.com.tp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import belrato.com.tp.game.BelratoBot;
import belrato.com.tp.game.BelratoGame;
import belrato.com.tp.utils.RequestQueueProvider;
import standin.BackendServer;
import standin.GameServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app as its launcher would, with Robolectric as the host: SplashActivity, then every
 * activity the app starts. It does the host's part only, and starts the backend stand-in
 * and the game server stand-in (stubs/standin) that the app talks to.
 *
 * System properties: "steps", what a user does, separated by ';': "click:ID" (an id name),
 * "type:ID=TEXT", "wait:SECONDS", "back", and "bot:NAME", which starts BelratoBot as NAME at a
 * Play Now table beside the player; "shot", the screenshot file (default target/screen.png). After the steps it prints the texts on the screen and writes the picture.
 * Not part of the test run; the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private final Deque<Activity> stack = new ArrayDeque<Activity>();

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start(Integer.getInteger("backend.port", 0));
        System.setProperty(RequestQueueProvider.BACKEND_SETTING, backend.base());
        System.out.println("backend stand-in: " + backend.base());
        GameServer game = new GameServer();
        game.start(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.BelratoPort)));
        System.out.println("game server stand-in: 127.0.0.1:" + game.port());
        open(new Intent(Intent.ACTION_MAIN).setClassName("belrato.com.tp", SplashActivity.class.getName()));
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
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((TextView) find(kv[0])).setText(kv.length > 1 ? kv[1] : "");
            } else if (step.startsWith("wait:")) {
                settle(Double.parseDouble(step.substring(5)));
                continue;
            } else if (step.startsWith("bot:")) {
                String name = step.substring(4);
                Intent bot = new Intent(stack.peek(), BelratoBot.class)
                        .putExtra(BelratoGame.SFS_USER_ID, "bot-" + name)
                        .putExtra(BelratoGame.SFS_PASSWORD, "auto#bot:0:" + name + ":0@bot")
                        .putExtra(BelratoGame.SFS_ZONE_NAME, "BelraTo DummyClub-1")
                        .putExtra(BelratoGame.IS_QUICK_PLAY, true);
                Robolectric.buildActivity(BelratoBot.class, bot).setup();
            } else if (step.equals("back")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    stack.peek().onBackPressed();
                }
            }
            settle(1);
        }
        print();
        shoot(System.getProperty("shot", "target/screen.png"));
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Lets time pass on the main thread, and on the network threads, following started activities. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Activity top = stack.peek();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (top.isFinishing()) {
                    stack.pop();
                }
                open(next);
            } else if (top != null && top.isFinishing() && stack.size() > 1) {
                stack.pop();
            }
        } while (System.currentTimeMillis() < end);
    }

    private View find(String idName) {
        Activity top = stack.peek();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new IllegalStateException("no view " + idName + " on screen");
    }

    private Iterable<View> roots() {
        java.util.List<View> roots = new java.util.ArrayList<View>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(stack.peek().getWindow().getDecorView());
        return roots;
    }

    private void print() {
        System.out.println("== screen: " + stack.peek().getClass().getSimpleName());
        for (View root : roots()) {
            printTexts(root);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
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
        View decor = stack.peek().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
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
