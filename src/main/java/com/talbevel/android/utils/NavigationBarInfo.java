/*
 * Finds the navigation bar height from two display sizes.
 */
package com.talbevel.android.utils;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

public class NavigationBarInfo {

    /**
     * 屏幕实际高度与可用高度之差，即显示中的导航栏高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // The real size counts system bars and the usable size leaves the navigation bar out, so a
        // 2340 real and 2214 usable height gives 126; negative results become 0.
        return Math.max(0, real.y - usable.y);
    }
}
