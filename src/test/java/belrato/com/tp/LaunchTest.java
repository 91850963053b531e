/*
 * Drives the launch path under Robolectric: the splash activity is set up, the main looper is
 * advanced so its scheduled start runs, and the intent it starts is fed into a PlatformActivity.
 * The test then checks that the login fragment is visible while the lobby fragment is gone, that
 * the three login buttons carry their English labels, and that no login type is stored yet.
 */
package belrato.com.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherLeadsToTheLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main-looper tasks scheduled within the next two seconds, so the splash has
        // started its next activity before getNextStartedActivity is read; otherwise that intent
        // would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlatformActivity.class.getName(), next.getComponent().getClassName());
        // The splash must both start PlatformActivity and finish itself, so Back does not return
        // to it.
        assertTrue(splash.isFinishing());

        // Building from the captured intent gives the new activity whatever extras the splash put
        // on it.
        ActivityController<PlatformActivity> platform = Robolectric.buildActivity(PlatformActivity.class, next).setup();
        // Flushes the tasks queued during setup so both fragments have views before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PlatformActivity activity = platform.get();
        View login = activity.getSupportFragmentManager().findFragmentById(R.id.loginFragment).getView();
        View lobby = activity.getSupportFragmentManager().findFragmentById(R.id.platformFragment).getView();
        assertTrue(login.isShown());
        assertEquals(View.GONE, lobby.getVisibility());
        assertEquals("Log in with Facebook", ((Button) login.findViewById(R.id.btn_facebook_login)).getText().toString());
        assertEquals("Log in with WeChat", ((Button) login.findViewById(R.id.btn_wechat_login)).getText().toString());
        assertEquals("Play as Guest", ((Button) login.findViewById(R.id.btn_guest_login)).getText().toString());
        assertNull(belrato.com.tp.objects.UserDetailObject.getInstance(activity).getLoginType());
    }
}
