/*
 * Shows a topic page in a WebView with a follow toggle in the title bar. onCreate builds the page
 * URL from the stored uid, the language setting and the intent extras, then sets the title and the
 * follow label. A tap on the follow button sends a follow or unfollow request through API with a
 * Message aimed at handler. The Message's arg2 (1000 or 2000) tells handleMessage which request
 * succeeded, so it can update the label and isFollow.
 */
package com.talbevel.android.activity.study;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.android.R;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.http.API;
import com.talbevel.android.hweb.JavaScriptinterface;
import com.talbevel.android.utils.DoubleClickListener;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.ShareUtilss;
import com.talbevel.android.utils.UrlUtils;

public class WebDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mSetClose,mSetFollow,mTitleLayout;
    private WebView mWebView;
    private TextView mSetFollowText,mSettingTitle;
    /**
     * Chooses what the next tap does: true sends an unfollow, false sends a follow. Only the
     * intent extra and a successful response change it.
     */
    private boolean isFollow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);
        initView();
         //语言设置 3 按 2 传给页面
        int language  = (int) ShareUtilss.getParam(this,"setManage",1);
        if(language==3){language= 2;}
        // Only the name is URI-encoded; followId and uid go into the query as they are, and uid
        // falls back to an empty string when none is stored.
        mWebView.loadUrl("http://app.host.example/web_ycmj/index.html?userid="+ ShareUtils.getParam(this,"uid","")+"&name="+ Uri.encode(getIntent().getStringExtra("followName"))+"&id="+getIntent().getStringExtra("followId")+"&language="+language);
        mSettingTitle.setText(getIntent().getStringExtra("followName"));
        mSetFollow.setVisibility(View.VISIBLE);
        // If the extra is missing this defaults to false, so the button offers to follow.
        isFollow = getIntent().getBooleanExtra("isFollow", false);
        if(isFollow){
            mSetFollowText.setText("已关注");
        }else {
            mSetFollowText.setText("关注");
        }
    }
    private void initView() {

        mWebView = findViewById(R.id.mWebView);
        mSetClose = findViewById(R.id.set_close);
        mSetClose.setOnClickListener(this);
        mSettingTitle = findViewById(R.id.setting_title);
        mSetFollowText = findViewById(R.id.set_follow_text);
        mSetFollow = findViewById(R.id.set_follow);
        mTitleLayout = findViewById(R.id.titleLayout);

        //设置可以支持缩放
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        //扩大比例的缩放
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDefaultFontSize(18);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that UrlUtils.openOutside handles are consumed. Every other link is
                // reloaded in this same WebView, so navigation never leaves the page container.
                if (UrlUtils.openOutside(view, url)) return true;
                view.loadUrl(url);
                return true;
            }
        });

        // Page scripts reach the JavaScriptinterface methods through a global object named
        // android.
        mWebView.addJavascriptInterface(new JavaScriptinterface(this), "android");
        mSetFollow.setOnClickListener(this);
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only successful responses are handled. On failure the label and isFollow stay as
            // they were, so the user can tap again.
            if(msg.what==API.REQUEST_SUCCESS){
                // arg2 carries back the tag set in onClick: 1000 means a follow succeeded and 2000
                // means an unfollow succeeded.
                switch (msg.arg2){
                    case 1000:
                        Toast.makeText(WebDetailActivity.this,"关注成功",Toast.LENGTH_SHORT).show();
                        mSetFollowText.setText("已关注");
                        isFollow = true;
                        break;
                    case 2000:
                        Toast.makeText(WebDetailActivity.this,"取消关注",Toast.LENGTH_SHORT).show();
                        mSetFollowText.setText("关注");
                        isFollow = false;
                        break;
                }
            }
        }
    };
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.set_close:
                this.finish();
                break;
            case R.id.set_follow:
                // Rapid repeat taps are dropped, because isFollow only changes once a response
                // arrives and a second tap would send the same request again.
                if (DoubleClickListener.isFastClick()) {
                    return;
                }
                if(isFollow){
                    Message message = new Message();
                    message.arg2 = 2000;
                    message.setTarget(handler);
                    // String.valueOf turns the stored uid object into text for the request.
                    API.delTopicFollow(message,getIntent().getStringExtra("followId"),String.valueOf(ShareUtils.getParam(this,"uid","")));
                }else {
                    Message message = new Message();
                    message.arg2 = 1000;
                    message.setTarget(handler);
                    API.setTopicFollow(message,getIntent().getStringExtra("followId"),String.valueOf(ShareUtils.getParam(this,"uid","")));
                }
                break;
        }
    }
}
