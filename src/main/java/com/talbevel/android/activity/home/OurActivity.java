/*
 * Shows a web page in a WebView under a title bar with a close button. The page comes from the
 * intent's url and title extras when present; otherwise a stored setting picks one of two built-in
 * pages. Links open inside the same WebView, and back steps through its history before leaving the
 * screen.
 */
package com.talbevel.android.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talbevel.android.R;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.utils.ShareUtilss;

public class OurActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.our_title)
    TextView ourTitle;
    private RelativeLayout mSetClose;
    private WebView mOurWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our);
        // Must run before initView, which writes the bound ourTitle field.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mSetClose = findViewById(R.id.set_close);
        mSetClose.setOnClickListener(this);
        mOurWeb = findViewById(R.id.our_web);
        mOurWeb.getSettings().setJavaScriptEnabled(true);//支持js
        mOurWeb.getSettings().setSupportZoom(true);//支持缩放
        mOurWeb.getSettings().setBuiltInZoomControls(false);//设置不出现缩放工具
        mOurWeb.getSettings().setDefaultFontSize(18);
        // The stored value defaults to 1; only 1 and 3 choose a page, so any other value with no
        // url extra leaves the WebView empty.
        int setManage = (Integer) ShareUtilss.getParam(this, "setManage", 1);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            mOurWeb.loadUrl(getIntent().getStringExtra("url"));
            ourTitle.setText(getIntent().getStringExtra("title"));
        } else {
            if (setManage == 1) {
                mOurWeb.loadUrl("http://app.vendor.example/index.php?g=api&m=page&a=about");
            } else if (setManage == 3) {
                mOurWeb.loadUrl("http://app.vendor.example/index.php?g=api&m=page&a=about_en");
            }
        }
        mOurWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);//在当前的webview中跳转到新的url
                return true;

            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_close:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
//        判断是否是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
//            判断是否能返回
            if (mOurWeb.canGoBack()) {
                mOurWeb.goBack();
                return true;//不执行原退出操作
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
