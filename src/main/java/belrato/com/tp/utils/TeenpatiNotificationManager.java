/*
 * Resolves the app's launch intent, wraps it in a PendingIntent keyed by the caller's id, makes
 * sure the notification channel exists on Android 8.0 and later, then builds and posts the
 * notification under that same id. Posting again with an id replaces the earlier notification of
 * that id.
 */
package belrato.com.tp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import belrato.com.tp.R;

/**
 * Posts a notification that brings the app back to the front when tapped.
 */
public class TeenpatiNotificationManager {
    private static final String CHANNEL_ID = "game_turn";

    public static void notify(Context context, String text, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when the package has no launcher activity; the fallback names only the package and
        // gets the launcher action and category below.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            open = new Intent();
            open.setPackage(context.getPackageName());
        }
        // Brings the running task (the table) to the front rather than starting over.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        open.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The id doubles as the request code, so each id gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes one that already exists, and FLAG_IMMUTABLE gives the
        // mutability flag that recent Android versions demand.
        PendingIntent content = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        // Channels exist from API 26; recreating an existing channel id does not reset its
        // importance or the user's settings, so calling this on every notify is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(R.drawable.belrato_white_min)
                .setContentIntent(content)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }
}
