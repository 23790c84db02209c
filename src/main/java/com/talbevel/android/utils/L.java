/*
 * Log helpers that join their pieces with single spaces, so ("a", "b") logs "a b".
 */
package com.talbevel.android.utils;

import android.util.Log;

/**
 * 日志，多段内容以空格连接
 */
public class L {

    public static void v(String tag, String... msg) {
        Log.v(tag, String.join(" ", msg));
    }

    public static void e(String tag, String... msg) {
        Log.e(tag, String.join(" ", msg));
    }
}
