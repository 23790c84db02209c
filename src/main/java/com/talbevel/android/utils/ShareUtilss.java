/*
 * Same typed storage as ShareUtils on the separate "share_setting" file, which ShareUtils.clear
 * does not empty; values must be read back with a default of the type they were stored as.
 */
package com.talbevel.android.utils;

import android.content.Context;

/**
 * 应用设置存储（语言、提醒开关、首次启动、引导），退出登录后仍保留
 */
public class ShareUtilss {
    private static final String FILE_NAME = "share_setting";

    public static void setParam(Context context, String key, Object object) {
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        ShareUtils.put(editor, key, object);
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        return ShareUtils.get(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
    }
}
