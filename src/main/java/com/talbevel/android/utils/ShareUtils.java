/*
 * Typed wrapper over the "share_data" preferences file. put picks the setter from the value's
 * runtime class and get picks the getter from the default's class, so a key must always be read
 * with a default of the type it was written with. ShareUtilss uses the same two helpers on its own
 * file.
 */
package com.talbevel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户数据存储（登录信息、问卷答案、防晒记录），退出登录时整体清空
 */
public class ShareUtils {
    private static final String FILE_NAME = "share_data";

    /**
     * 按值的类型保存
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        put(editor, key, object);
        // apply writes to disk in the background; getParam sees the new value at once.
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        return get(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
    }

    public static void clear(Context context) {
        // Empties only this file; the settings file used by ShareUtilss is kept.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    static void put(SharedPreferences.Editor editor, String key, Object object) {
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Anything else, Double and null included, is saved as its String.valueOf text: 1.5d
            // becomes "1.5", null becomes "null".
            editor.putString(key, String.valueOf(object));
        }
    }

    static Object get(SharedPreferences sp, String key, Object defaultObject) {
        // If the key holds a value of another type, the typed getter throws ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default is cast to String, so a Double default throws ClassCastException and a
        // null default returns null for a missing key.
        return sp.getString(key, (String) defaultObject);
    }
}
