/*
 * Hosts a web page in a WebView and adds native controls around it: a header with title, close and
 * follow buttons, a comment box, a share sheet and fullscreen video support. onCreate loads the
 * "url" extra with the language setting appended and registers the WX share API. Page scripts call
 * back through JavaScriptinterDetail: getWebDetail records the chosen topic in followId,
 * followName and isFollow and opens WebDetailActivity, while share opens the share sheet. The
 * follow button sends a follow or unfollow request, and its reply reaches the handler by arg2,
 * which flips isFollow and the button text.
 */
package com.talbevel.android.activity.study;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.android.R;
import com.talbevel.android.activity.LoginActivity;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.http.API;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.DoubleClickListener;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.ShareUtilss;
import com.talbevel.android.utils.UrlUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class VideoActivity extends BaseActivity implements View.OnClickListener{

    private WebView mWebView;
    private MyWebChromeClient mMyWebChromeClient;
    private FrameLayout mFrameLayout;
    private TextView mSettingTitle;
    private RelativeLayout mSetClose;
    private RelativeLayout mSetFollow;
    private TextView mSetFollowText;
    private RelativeLayout mTitleLayout;
    private LinearLayout mEditLayout;
    private TextView mEditPost;
    private EditText mWebEdit;
    private PopupWindow popview;
    private IWXAPI api;
    private InputMethodManager inputMethodManager;
    /**
     * Set only by getWebDetail; the follow button sends whatever id the page last reported, which
     * is empty until then.
     */
    private String followId = "";
    private String followName = "";
    /**
     * True while the first page is showing; getWebDetail clears it and the close button restores
     * it, choosing between finishing the activity and stepping back.
     */
    private boolean onFirstPage = true;
    /**
     * Starts from the page's follow flag and is then updated by server replies; decides whether
     * the follow button follows or unfollows.
     */
    private boolean isFollow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mFrameLayout = findViewById(R.id.mFrameLayout);
        mWebView = findViewById(R.id.mWebView);
        initWebView();
        int setManage = (int) ShareUtilss.getParam(this, "setManage", 1);
        // The url extra must already carry a query string, because the language value is joined
        // with '&' rather than '?'; the stored setManage value is sent as stored, without the
        // 3-to-2 folding used elsewhere.
        mWebView.loadUrl(getIntent().getStringExtra("url") + "&language=" + setManage);
        // api is used later from the share thread, so it is created here before any share request
        // can be made.
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID, true);
        api.registerApp(Constant.APP_ID);
    }

    private void initWebView() {
        mSetClose = findViewById(R.id.set_close);
        mSetClose.setOnClickListener(this);
        mSettingTitle = findViewById(R.id.setting_title);
        mSetFollowText = findViewById(R.id.set_follow_text);
        mSetFollow = findViewById(R.id.set_follow);
        mTitleLayout = findViewById(R.id.titleLayout);
        mWebEdit = findViewById(R.id.webEdit);
        mEditPost = findViewById(R.id.editPost);
        mEditLayout = findViewById(R.id.editLayout);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // This second call replaces the first, so the cache mode in effect is LOAD_DEFAULT.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Page scripts reach JavaScriptinterDetail as "android"; its methods run on a WebView
        // background thread, not the main thread.
        mWebView.addJavascriptInterface(new JavaScriptinterDetail(), "android");
        mMyWebChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(mMyWebChromeClient);
        //WebViewClient主要帮助WebView处理各种通知、请求事件
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links not claimed by UrlUtils.openOutside reload in this WebView with setManage
                // appended; the value is read on each link, so a changed setting applies to the
                // next navigation.
                if (UrlUtils.openOutside(view, url)) return true;
                int setManage = (int) ShareUtilss.getParam(VideoActivity.this, "setManage", 1);
                view.loadUrl(url + "&language=" + setManage);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });


        mSetFollow.setOnClickListener(this);
        mSettingTitle.setOnClickListener(this);
        mSetFollowText.setOnClickListener(this);
        mEditPost.setOnClickListener(this);

        mSettingTitle.setText(getIntent().getStringExtra("title"));
        // One specific title hides the comment bar, so that page opens without comment input.
        if ("使用说明".equals(getIntent().getStringExtra("title"))){
            mEditLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.set_close:
                // On the first page, close leaves the screen after setting Constant.activityIndex
                // to 2; otherwise it steps the WebView back and restores the default header,
                // hidden follow button and visible comment bar.
                if (onFirstPage) {
                    Constant.activityIndex = 2;
                    finish();
                }else{
                    onFirstPage = true;
                    mWebView.goBack(); // goBack()表示返回WebView的上一页面
                    mSettingTitle.setText(R.string.sun_screen);
                    mSetFollow.setVisibility(View.GONE);
                    mEditLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.set_follow:
                // DoubleClickListener.isFastClick drops a rapid second tap, so one click does not
                // send two requests.
                if (DoubleClickListener.isFastClick()) return;
                // Unfollow uses arg2 2000 and follow uses 1000; the handler reads these to tell
                // which reply arrived and which state to set.
                if (isFollow){
                    Message message = new Message();
                    message.arg2 = 2000;
                    message.setTarget(handler);
                    API.delTopicFollow(message,  followId, ShareUtils.getParam(VideoActivity.this, "uid", "") + "");
                }else{
                    Message message = new Message();
                    message.arg2 = 1000;
                    message.setTarget(handler);
                    API.setTopicFollow(message, followId, ShareUtils.getParam(VideoActivity.this, "uid", "") + "");
                }
                break;
            case R.id.editPost:
                if (DoubleClickListener.isFastClick())
                    return;
                // With an empty box, a logged-in user sees a toast and anyone without a stored uid
                // is sent to LoginActivity; a non-empty comment also goes to login when no uid is
                // stored.
                if (TextUtils.isEmpty(mWebEdit.getText().toString())) {
                    if (!TextUtils.isEmpty(String.valueOf(ShareUtils.getParam(this, "uid", "")))) {
                        //发送消息判断是否登录
                        Toast.makeText(VideoActivity.this, "评论不可为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        ActivityTools.goNextActivity(this, LoginActivity.class);
                        return;
                    }
                } else {
                    if (!TextUtils.isEmpty(String.valueOf(ShareUtils.getParam(this, "uid", "")))) {
                        //发送消息判断是否登录
                        // 转义评论内容，使其作为 JS 字符串字面量传入
                        String comment = mWebEdit.getText().toString()
                                .replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        // Backslashes are doubled first so the escapes added afterwards are not
                        // doubled again; e.g. typing it's then a newline yields
                        // appSendComment('it\'s\n'), so the quote cannot end the literal early.
                        mWebView.loadUrl("javascript:appSendComment('" + comment + "')");
                        // Clears the box and then hides the keyboard once the text has been handed
                        // to the page.
                        mWebEdit.setText("");
                        //关闭键盘
                        inputMethodManager.hideSoftInputFromWindow(mWebEdit.getWindowToken(), InputMethodManager.SHOW_FORCED);
                    } else {
                        ActivityTools.goNextActivity(this, LoginActivity.class);
                    }
                }
                break;
        }
    }

    /**
     * Created on the main thread, so work here may touch views. what 100 applies the stored
     * followName and isFollow to the header, shows the follow button and hides the comment bar.
     * REQUEST_SUCCESS replies are told apart by arg2, and failure replies change nothing, so
     * isFollow keeps its old value.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    mSettingTitle.setText(followName);
                    mSetFollow.setVisibility(View.VISIBLE);
                    mEditLayout.setVisibility(View.GONE);
                    if (isFollow){
                        mSetFollowText.setText("已关注");
                    }else{
                        mSetFollowText.setText("关注");
                    }
                    break;
                case API.REQUEST_SUCCESS:
                    switch (msg.arg2) {
                        case 1000://关注
                            Toast.makeText(VideoActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                            mSetFollowText.setText("已关注");
                            isFollow = true;
                            break;
                        case 2000://取消关注
                            Toast.makeText(VideoActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
                            mSetFollowText.setText("关注");
                            isFollow = false;
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while the WebView has history, and the default header is
        // restored as the close button does; unlike close, it leaves onFirstPage unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            mSettingTitle.setText(R.string.sun_screen);
            mSetFollow.setVisibility(View.GONE);
            mEditLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initShareDialog(final String url) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_share, null);
        popview = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popview.setFocusable(true);
        popview.setOutsideTouchable(true);
        popview.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popview.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        TextView shareCancel = view.findViewById(R.id.share_cancel);
        shareCancel.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View view) {
                popview.dismiss();
            }
        });
        LinearLayout shareWX = view.findViewById(R.id.share_wx);
        shareWX.setOnClickListener(new View.OnClickListener() {//分享微信好友
            @Override
            public void onClick(View view) {
                // Both share buttons send the same title and description; only the last argument
                // differs, and it becomes req.scene.
                initShareType(url,"晴空防晒教室","和我一起关注更多防晒知识吧！",0);
            }
        });
        LinearLayout sharePyq = view.findViewById(R.id.share_pyq);
        sharePyq.setOnClickListener(new View.OnClickListener() {//分享朋友圈
            @Override
            public void onClick(View view) {
                initShareType(url,"晴空防晒教室","和我一起关注更多防晒知识吧！",1);
            }
        });

    }

    private void initShareType(final String url,final String shareTitle,final String shareDes,final int type){
        // Decoding, scaling and JPEG-compressing the thumbnail run off the main thread; any
        // exception is only printed, so a failed share shows nothing to the user.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    WXWebpageObject wxWebpageObject = new WXWebpageObject();
                    wxWebpageObject.webpageUrl = url;
                    WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                    wxMediaMessage.title = shareTitle;
                    wxMediaMessage.description = shareDes;
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ycmj);
                    // The full-size resource is recycled once the square THUMB_SIZE copy exists;
                    // the copy is recycled inside bmpToByteArray after compression.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, Constant.THUMB_SIZE, Constant.THUMB_SIZE, true);
                    bmp.recycle();
                    wxMediaMessage.thumbData = bmpToByteArray(thumbBmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the request's transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = wxMediaMessage;
                    req.scene=type; //0表示发送到聊天界面，WXSceneSession，1表示发送到朋友圈，WXSceneTimeline,2表示发送到微信收藏
                    api.sendReq(req);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Compresses at JPEG quality 100 into memory and returns the bytes; with needRecycle true the
     * bitmap is recycled and the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Landscape sets FLAG_FULLSCREEN to hide the status bar and portrait sets
        // FLAG_FORCE_NOT_FULLSCREEN; the opposite flag is cleared first, so the two are never set
        // together.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView pause and resume its page's activity, such
        // as media and timers.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onBackPressed() {
        // Uses the same history check as onKeyDown, but without restoring the header.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView must not be used after this call releases it.
        mWebView.destroy();
    }

    /**
     * Handles a page's request to show content fullscreen, such as video, by moving the supplied
     * view into mFrameLayout and hiding the header, comment bar and WebView.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only one custom view at a time: a second request is refused at once through its own
            // callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mTitleLayout.setVisibility(View.GONE);
            mEditLayout.setVisibility(View.GONE);
            mCustomView = view;
            mFrameLayout.addView(mCustomView);
            mCustomViewCallback = callback;
            mWebView.setVisibility(View.GONE);
            // Forces landscape while the fullscreen view is up; onHideCustomView then sets
            // portrait, so the screen ends in portrait whatever orientation it started in.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // The WebView is made visible even when no custom view was showing; the rest only runs
            // if one was.
            mWebView.setVisibility(View.VISIBLE);
            if (mCustomView == null)
                return;
            mTitleLayout.setVisibility(View.VISIBLE);
            mEditLayout.setVisibility(View.VISIBLE);
            mCustomView.setVisibility(View.GONE);
            mFrameLayout.removeView(mCustomView);
            // The callback is told the view is gone before mCustomView is cleared, so a later
            // onShowCustomView is accepted again.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }

    class JavaScriptinterDetail {
        public JavaScriptinterDetail() {

        }

        @JavascriptInterface
        public void intentLogin() {
            // Fast repeated calls are dropped, so one tap in the page cannot open the login screen
            // twice.
            if (DoubleClickListener.isFastClick()) return;
            ActivityTools.goNextActivity(VideoActivity.this, LoginActivity.class);
        }

        @JavascriptInterface
        public void share(final String url) {
            // 页面在 WebView 的线程调用，弹窗要在主线程里显示
            runOnUiThread(() -> initShareDialog(url));
        }

        @JavascriptInterface
        public void getWebDetail(String id, String name, String follow) {
            // Runs on the WebView's script thread and writes the fields read by onClick and the
            // handler. Any follow value except the string "0", including null, counts as followed:
            // "0" gives false, "1" gives true.
            onFirstPage = false;
            followId = id;
            followName = name;
            if ("0".equals(follow)){
                isFollow = false;
            }else{
                isFollow = true;
            }

            // The same three values go to WebDetailActivity under the keys followId, followName
            // and isFollow.
            Bundle bundle = new Bundle();
            bundle.putString("followId",id);
            bundle.putString("followName",name);
            bundle.putBoolean("isFollow",isFollow);
            ActivityTools.goNextActivity(VideoActivity.this,WebDetailActivity.class,bundle);

        }

    }

}
