package com.talbevel.android.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talbevel.android.utils.ActivityCollector;

/**
 * 页面基类：登记到 ActivityCollector，退出登录时可一起关闭
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
