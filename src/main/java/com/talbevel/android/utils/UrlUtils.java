package com.talbevel.android.utils;

import android.content.Context;

/**
 * 学堂页面地址
 */
public class UrlUtils {
    private static final String HOST = "http://app.courses.example/";
    private final Context context;
    private final int language;

    public UrlUtils(Context context, int language) {
        this.context = context;
        this.language = language;
    }

    /**
     * 课程列表页，带上当前用户和语言（页面以 2 表示英文）
     */
    public String videoList(String page) {
        return HOST + page + "?userid=" + ShareUtils.getParam(context, "uid", "") + "&language=" + (language == 3 ? 2 : language);
    }
}
