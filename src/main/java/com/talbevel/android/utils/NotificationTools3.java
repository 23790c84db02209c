/*
 * Singleton that posts a high-priority reminder which opens MainActivity both on tap and as a
 * full-screen intent. It posts only when the reminder setting, read from ShareUtilss under
 * Constant.checkReminder with a missing value counting as on, is enabled. On Android 8 and later
 * the channel is created before each post; creating an existing channel id again is allowed.
 */
package com.talbevel.android.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talbevel.android.R;
import com.talbevel.android.activity.home.MainActivity;

/**
 * 补涂防晒的全屏提醒
 */
public class NotificationTools3 {
    private static final String CHANNEL_ID = "reminder";
    private static NotificationTools3 instance;
    /**
     * The context from the first getInstance call is kept for the life of the process; contexts
     * passed later are ignored.
     */
    private final Context context;

    private NotificationTools3(Context context) {
        this.context = context;
    }

    public static synchronized NotificationTools3 getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationTools3(context);
        }
        return instance;
    }

    /**
     * 设置里的提醒开关打开时才显示
     */
    public void fullScreenNotification(int notifyId) {
        // The cast holds because the Boolean default makes the store read a boolean.
        if (!(boolean) ShareUtilss.getParam(context, Constant.checkReminder, true)) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // notifyId also serves as the request code, so each id gets its own PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes only that one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify_app)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.spf_notify))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true);
        // Posting again with the same notifyId replaces the earlier reminder.
        manager.notify(notifyId, builder.build());
    }
}
