/*
 * Reads the framework's navigation_bar_height dimension by name; it gives the configured size, not
 * whether a bar is visible.
 */
package com.talbevel.android.utils;

import android.content.Context;
import android.content.res.Resources;

public class StatusBarUtil {

    /**
     * 系统导航栏高度，没有时为 0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
