/*
 * Robolectric tests of push notifications and of what a guest login reports to analytics and push
 * services. The Parse receiver is fed a push intent first and then the notification's own content
 * intent, which covers both posting a notification and opening it. TeenpatiNotificationManager is
 * checked on its own. The login test reads back the hits, channels and profile fields that the
 * analytics classes keep.
 */
package belrato.com.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.mobileapptracker.MobileAppTracker;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.TeenpatiNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushAndAnalyticsTest extends AppTestBase {

    @Test
    public void pushShowsANotificationThatOpensTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The push carries its payload as a JSON string under com.parse.Data, and its alert
        // becomes the notification text.
        Intent push = new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"alert\":\"Your daily bonus is waiting\",\"title\":\"BelraTo\"}");
        new ParsePushReceiver().onReceive(context, push);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Your daily bonus is waiting", shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.belrato_white_min, n.getSmallIcon().getResId());

        // Feeding the notification's saved intent back into a new receiver stands for the user
        // tapping it. SplashActivity must then be started with the original payload.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        new ParsePushReceiver().onReceive(context, open);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("com.parse.Data").contains("daily bonus"));
    }

    @Test
    public void loginReachesAnalyticsAndPushChannels() throws Exception {
        PlatformActivity activity = loginAsGuest("Tracked");
        String id = UserDetailObject.getInstance(activity).getUserId();
        boolean platformScreen = false;
        for (Map<String, String> hit : GoogleAnalytics.getInstance(activity).getHits()) {
            // The |= keeps the flag set once any hit is a screenview ("&t") of the PLATFORM screen
            // ("&cd").
            platformScreen |= "PLATFORM".equals(hit.get("&cd")) && "screenview".equals(hit.get("&t"));
        }
        assertTrue(platformScreen);
        // A guest is expected on the GUEST_USER push channel, with the same user id on the Parse
        // installation and as the CleverTap Identity.
        assertTrue(ParseInstallation.getCurrentInstallation().<String>getList("channels").contains("GUEST_USER"));
        assertEquals(id, ParseInstallation.getCurrentInstallation().get("userId"));
        assertEquals(id, BelraTo.ct.profile.getProperty("Identity"));
        // The registration action is awaited because it may be reported after login returns.
        waitFor("the registration", () -> MobileAppTracker.getInstance().getActions().contains("registration"));
    }

    @Test
    public void turnNotificationOpensTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        // The last argument is the notification id, the same one getNotification(1) reads back.
        TeenpatiNotificationManager.notify(context, "It's your turn!", 1);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("It's your turn!", shadowOf(n).getContentText().toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
