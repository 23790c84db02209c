/*
 * Runs a foreground service whose handler checks Constant.minuteStr on the main thread, starting
 * at once in onCreate and then once a minute. While the value is above 1 the check reposts itself;
 * at 1 or less it stores two flags through ShareUtils and posts nothing more. Every check, the
 * last included, calls the static listener's getTime. onStartCommand promotes the service to the
 * foreground, onDestroy cancels any pending check, and setClear forces the value to 1.
 */
package com.talbevel.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.talbevel.android.activity.home.MainActivity;
import com.talbevel.android.inter.OnServiceTimeListener;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;

public class HandlerService extends Service {
    public static final String TAG = "SimpleService";
    String CHANNEL_ONE_ID = "com.talbevel.android";
    String CHANNEL_ONE_NAME = "优彩";

    /**
     * Shared by all instances and set from outside; it must be set before the service is created,
     * since the first check runs at once and calls it without a null test.
     */
    private static OnServiceTimeListener  serviceTimeListener;

    public static void setServiceTimeListener(OnServiceTimeListener serviceTimeListener) {
        HandlerService.serviceTimeListener = serviceTimeListener;
    }

    Handler handler = new Handler();

    Runnable runnable = new Runnable() {

        public void run() {
            Log.e("通知栏",""+ Constant.minuteStr);

            // Example: with minuteStr at 3 the check fires again a minute later; at 1 it writes
            // "true" under key "true" and -1 under "history", and the loop ends.
            if (Constant.minuteStr<=1) {
                ShareUtils.setParam(getApplicationContext(), "true", "true");
                ShareUtils.setParam(getApplicationContext(), "history", -1);
                handler.removeCallbacks(runnable);
            } else {
                handler.postDelayed(runnable, 60 * 1000);//延时1分钟
            }
            serviceTimeListener.getTime();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("通知栏","1111111111"+ (runnable==null)+","+(handler==null));
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //创建一个点击打开Activity的pendingIntent
        Intent nfIntent = new Intent(this, MainActivity.class); //点击后跳转的界面，可以设置跳转数据
        // On Android 8.0 and later a notification needs a channel, so a minimum-importance one is
        // created and attached; older versions build without it.
        Notification.Builder builder = new Notification.Builder(getApplicationContext()) //获取Builder
                .setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0)); //点击后的意图
        //判断版本是否在8.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建渠道
            NotificationChannel channelTwo = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN); //MIN优先级的通知不会有声音或者震动的提示
            channelTwo.enableLights(false); //关闭指示灯
            channelTwo.setShowBadge(false); //关闭 角标显示
            channelTwo.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏界面不显示通知
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channelTwo); //在管理器里创建渠道，并命名
            builder.setChannelId(CHANNEL_ONE_ID); //把Builder设置到渠道里面去
        }
        Notification notification = builder.build(); //创建通知
        startForeground(1, notification); //显示在通知栏
        //返回start_sticky
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 清除定时器的时候使用的
     * @param context
     */
    public void setClear(Context context) {
        // Setting 1 makes the next check, at most a minute later, take the finishing branch.
        Constant.minuteStr = 1;
        ShareUtils.setParam(context,"reset","true");
    }
}
