/*
 * Common base for full-screen activities without a title bar. Before any layout is inflated it
 * switches the app locale according to the stored setManage preference. It then inflates
 * getLayoutId, binds views with ButterKnife, and calls initView and then initData, in that order.
 * Subclasses supply those three methods, and the bindings are released in onDestroy.
 */
package com.talbevel.android.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talbevel.android.utils.ShareUtilss;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    protected BaseActivity activity;

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // A setManage of 1 (the default) selects Chinese and 3 selects English; any other value
        // leaves the locale unchanged.
        int setManage = (int) ShareUtilss.getParam(this, "setManage", 1);
        Resources resources = this.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        if (setManage == 1) {
            config.locale = Locale.CHINESE; //语言
        } else if (setManage == 3) {
            config.locale = Locale.ENGLISH; //语言
        }
        // This must run before setContentView so that the layout's strings resolve in the chosen
        // language.
        resources.updateConfiguration(config, dm);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        activity = this;
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Releases the ButterKnife bindings made in onCreate before the activity is torn down.
        unbinder.unbind();
        super.onDestroy();
    }
}
