/*
 * Static list of open activities, added and removed by the activities themselves;
 * removeAllActivityAtList finishes every one still open and empties the list.
 */
package com.talbevel.android.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出登录时全部关闭
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void removeAllActivityAtList() {
        // Loops over a copy so that calls to removeActivity made while activities finish cannot
        // change the list being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
