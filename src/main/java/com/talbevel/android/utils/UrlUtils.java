/*
 * Builds course page URLs on one fixed host and decides which links leave the WebView.
 */
package com.talbevel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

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
        // Language 3 is sent as 2, other values unchanged; a missing uid gives an empty value, as
        // in "userid=&language=1".
        return HOST + page + "?userid=" + ShareUtils.getParam(context, "uid", "") + "&language=" + (language == 3 ? 2 : language);
    }

    /**
     * 页面里的链接：同一站点的留在 WebView（它能调用 App 接口），其他的交给浏览器打开，返回 true
     */
    public static boolean openOutside(WebView view, String url) {
        // Compared by host only; returning false lets the WebView load the link itself. A null
        // current URL makes Uri.parse throw.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) {
            return false;
        }
        // With no app to handle the link, startActivity throws ActivityNotFoundException.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
