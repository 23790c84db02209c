/*
 * Registers a receiver for the screen-off and screen-on broadcasts. Screen-off starts a 1x1 pixel
 * activity at the top-left corner, and the other action finishes the instance held in
 * OnePixelActivity.current. The activity records itself when created and clears that record on
 * destroy only if it is still the current one. These broadcasts reach only receivers registered at
 * run time, so register and unregister with the same context.
 */
package com.talbevel.android.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 锁屏时打开一个 1 像素页面，让倒计时所在进程保持前台；亮屏时关闭
 */
public class OnePixelManager {
    /**
     * Kept so unregistering can pass the same instance; null when not registered.
     */
    private BroadcastReceiver receiver;

    public void registerOnePixelReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // Started from a receiver's context, which requires the new-task flag.
                    context.startActivity(new Intent(context, OnePixelActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (OnePixelActivity.current != null) {
                    OnePixelActivity.current.finish();
                }
            }
        };
        context.registerReceiver(receiver, filter);
    }

    public void unregisterOnePixelReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static class OnePixelActivity extends Activity {
        static OnePixelActivity current;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            window.setGravity(Gravity.START | Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            // Width and height in pixels, so the window covers a single pixel.
            params.width = 1;
            params.height = 1;
            window.setAttributes(params);
            current = this;
        }

        @Override
        protected void onDestroy() {
            // Checks identity so that a newer instance created before this one is destroyed keeps
            // its record.
            if (current == this) current = null;
            super.onDestroy();
        }
    }
}
