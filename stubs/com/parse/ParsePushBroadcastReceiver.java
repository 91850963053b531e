/*
 * Stand-in for the Parse Android SDK (com.parse). The SDK is served (com.parse:parse-android),
 * but it cannot run here: every call the app makes (installations, channel subscriptions,
 * analytics, and push itself) goes through Parse.initialize and the hosted Parse server, which no
 * longer exists and cannot be reached from these machines.
 *
 * This one does the receiver's work on the device: a push broadcast (action
 * com.parse.push.intent.RECEIVE, its JSON in the "com.parse.Data" extra, with "alert" and an
 * optional "title") becomes a notification with the receiver's icons; opening the notification
 * comes back as com.parse.push.intent.OPEN and reaches onPushOpen.
 */
package com.parse;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";
    public static final String ACTION_PUSH_DELETE = "com.parse.push.intent.DELETE";
    public static final String KEY_PUSH_DATA = "com.parse.Data";
    private static final String CHANNEL_ID = "parse_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_RECEIVE.equals(action)) {
            onPushReceive(context, intent);
        } else if (ACTION_PUSH_OPEN.equals(action)) {
            onPushOpen(context, intent);
        }
    }

    protected void onPushReceive(Context context, Intent intent) {
        Notification notification = getNotification(context, intent);
        if (notification != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify((int) System.currentTimeMillis(), notification);
        }
    }

    protected void onPushOpen(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtras(intent);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    protected int getSmallIconId(Context context, Intent intent) {
        return context.getApplicationInfo().icon;
    }

    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return null;
    }

    protected Notification getNotification(Context context, Intent intent) {
        JSONObject data;
        try {
            data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
        String alert = data.optString("alert", "");
        ApplicationInfo info = context.getApplicationInfo();
        String title = data.optString("title", String.valueOf(context.getPackageManager().getApplicationLabel(info)));

        Intent open = new Intent(ACTION_PUSH_OPEN);
        open.setPackage(context.getPackageName());
        open.setClass(context, getClass());
        open.putExtras(intent);
        PendingIntent content = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title)
                .setContentText(alert)
                .setTicker(alert)
                .setSmallIcon(getSmallIconId(context, intent))
                .setContentIntent(content)
                .setAutoCancel(true);
        Bitmap large = getLargeIcon(context, intent);
        if (large != null) {
            builder.setLargeIcon(large);
        }
        return builder.build();
    }
}
