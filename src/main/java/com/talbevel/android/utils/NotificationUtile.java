/*
 * Checks whether this app may show notifications and, if not, offers a dialog that leads to the
 * app's page in system settings.
 */
package com.talbevel.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限
 */
public class NotificationUtile {

    public static boolean isNotifacationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 通知被关闭时提示去设置里打开
     */
    public static void isOpenPermission(final Activity activity) {
        // Shows nothing when notifications are on, so it can be called on each start.
        if (isNotifacationEnabled(activity)) return;
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("通知已关闭，补涂防晒提醒将无法显示，是否去设置中打开？")
                .setPositiveButton("设置", (dialog, which) -> {
                    // Opens this package's details page in system settings; nothing waits for the
                    // user, so whether notifications are enabled has to be checked again later.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
