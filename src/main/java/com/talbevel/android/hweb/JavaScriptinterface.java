/*
 * Exposes two methods to web page script through the WebView JavaScript bridge, each opening a
 * native screen from the Context given at construction: one opens VideoActivity for a course, the
 * other opens LoginActivity.
 */
package com.talbevel.android.hweb;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.talbevel.android.R;
import com.talbevel.android.activity.LoginActivity;
import com.talbevel.android.activity.study.VideoActivity;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.DoubleClickListener;
import com.talbevel.android.utils.ShareUtils;

public class JavaScriptinterface {

    private Context mContext;

    public JavaScriptinterface(Context context) {
        this.mContext = context;
    }

    @JavascriptInterface
    public void showToast(String courseId){

        Bundle b = new Bundle();
        b.putString("id", courseId);
        // The page URL joins the course id with the stored uid, which falls back to an empty
        // string when none is saved.
        b.putString("url","http://app.courses.example/web_ycmj/detail.html?courseid="+courseId+"&userid="+ShareUtils.getParam(mContext,"uid",""));
        b.putString("title",mContext.getResources().getString(R.string.sun_screen));

        ActivityTools.goNextActivity(mContext, VideoActivity.class,b);
    }

    @JavascriptInterface
    public void intentLogin() {
        if (!DoubleClickListener.isFastClick()) {
            ActivityTools.goNextActivity(mContext, LoginActivity.class);
        }
    }

}
