/*
 * One global click throttle shared by every caller.
 */
package com.talbevel.android.utils;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class DoubleClickListener {
    private static final int MIN_DELAY_TIME = 500;
    private static long lastClickTime = -MIN_DELAY_TIME;

    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // A click within 500 ms of the previous one is fast; the first click always passes because
        // lastClickTime starts 500 ms in the past. Every call updates the time, so a steady run of
        // quick clicks keeps being rejected.
        boolean fast = now >= lastClickTime && now - lastClickTime < MIN_DELAY_TIME;
        lastClickTime = now;
        return fast;
    }
}
