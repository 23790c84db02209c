/*
 * Shows a search screen with two tag clouds, trending topics and the user's followed topics, and
 * swaps it for a WebView that shows results. onCreate reads the language setting, wires the views
 * in initView, then initHot sends two API requests. Their replies come back through the shared
 * handler, tagged by arg2 so it knows which cloud to fill. Tapping a tag or submitting the search
 * box hides the scroll area, shows the WebView and loads the same results page, with either a
 * topic name and id or a free keyword, plus the user id and language value.
 */
package com.talbevel.android.activity.study;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talbevel.android.R;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.bean.study.HotBean;
import com.talbevel.android.http.API;
import com.talbevel.android.hweb.JavaScriptinterface;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.ShareUtilss;
import com.talbevel.android.view.flowlayout.FlowLayout;
import com.talbevel.android.view.flowlayout.TagAdapter;
import com.talbevel.android.view.flowlayout.TagFlowLayout;
import com.talbevel.android.utils.UrlUtils;

import java.util.List;

public class SelectWebActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mSelectCancle;
    private EditText mSelectEdit;
    private LinearLayout mSelectLayoutList;
    private ScrollView mSelectScroll;
    private WebView mSelectWeb;
    private TagFlowLayout mSelectFlowLayout;
    private TagFlowLayout mSelectFollowLayout;
    /**
     * Language code sent to the results page, read from the "setManage" preference with default 1;
     * a stored 1 stays 1, 2 stays 2 and 3 is folded into 2 before any URL is built.
     */
    private int language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_web);
        language = (int) ShareUtilss.getParam(this, "setManage", 1);
        if (language == 3) {
            language = 2;
        }
        // initView must run before initHot, because the handler fills the flow layouts and scroll
        // view that initView looks up.
        initView();
        initHot();
    }

    /**
     * 获取热搜标签
     */
    private void initHot() {
        /*热门*/
        final Message message = new Message();
        // arg2 marks which request a reply belongs to; the handler switches on 1000 for trending
        // and 2000 for followed, so these codes must stay distinct and match its cases.
        message.arg2 = 1000;
        message.setTarget(handler);
        API.getHotList(message);
        /*我关注的*/
        final Message message1 = new Message();
        message1.arg2 = 2000;
        message1.setTarget(handler);
        // The uid preference is turned into a string by concatenation; with no stored uid the
        // default empty string is sent.
        API.getFollowList(message1, ShareUtils.getParam(SelectWebActivity.this, "uid", "") + "");
    }

    /**
     * Created on the main thread, so replies handled here may touch views. Only
     * API.REQUEST_SUCCESS is acted on; any other what value leaves both clouds unfilled.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case API.REQUEST_SUCCESS:
                    switch (msg.arg2) {
                        case 1000://热门
                            HotBean hotBeans = (HotBean) msg.obj;
                            final List<HotBean.DataBean> list = hotBeans.data;
                            // Each tag shows the topic name prefixed with '#'; the click listener
                            // captures the list and position, so it reads the tapped item when the
                            // click happens.
                            mSelectFlowLayout.setAdapter(new TagAdapter<HotBean.DataBean>(list) {
                                @Override
                                public View getView(FlowLayout parent, final int position, Object o) {
                                    final View view = View.inflate(SelectWebActivity.this, R.layout.item_hot_text, null);
                                    final TextView textView = view.findViewById(R.id.hot_text);
                                    textView.setText("#" + list.get(position).name);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mSelectScroll.setVisibility(View.GONE);
                                            mSelectWeb.setVisibility(View.VISIBLE);
                                            mSelectEdit.setText(list.get(position).name);
                                            // The name is percent-encoded by Uri.encode so spaces
                                            // and non-ASCII text survive in the query, e.g. "sun
                                            // care" becomes "sun%20care"; the id is appended as
                                            // is.
                                            mSelectWeb.loadUrl("http://app.sunclass.example/web_ycmj/index.html?userid=" + ShareUtils.getParam(SelectWebActivity.this, "uid", "") + "&name=" + Uri.encode(list.get(position).name) + "&id=" + list.get(position).id + "&language=" + language);
                                        }
                                    });

                                    return view;
                                }
                            });
                            break;
                        // Mirrors the trending branch but fills the followed-topics cloud; tag
                        // views and the results URL are built the same way.
                        case 2000:
                            HotBean followBeans = (HotBean) msg.obj;
                            final List<HotBean.DataBean> followList = followBeans.data;
                            mSelectFollowLayout.setAdapter(new TagAdapter<HotBean.DataBean>(followList) {
                                @Override
                                public View getView(FlowLayout parent, final int position, Object o) {
                                    final View view = View.inflate(SelectWebActivity.this, R.layout.item_hot_text, null);
                                    final TextView textView = view.findViewById(R.id.hot_text);
                                    textView.setText("#" + followList.get(position).name);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mSelectScroll.setVisibility(View.GONE);
                                            mSelectWeb.setVisibility(View.VISIBLE);
                                            mSelectEdit.setText(followList.get(position).name);
                                            mSelectWeb.loadUrl("http://app.sunclass.example/web_ycmj/index.html?userid=" + ShareUtils.getParam(SelectWebActivity.this, "uid", "") + "&name=" + Uri.encode(followList.get(position).name) + "&id=" + followList.get(position).id + "&language=" + language);
                                        }
                                    });

                                    return view;
                                }
                            });
                            break;
                    }
                    break;
            }
        }
    };

    private void initView() {
        mSelectEdit = findViewById(R.id.select_edit);
        mSelectCancle = findViewById(R.id.select_cancle);
        mSelectCancle.setOnClickListener(this);
        mSelectWeb = findViewById(R.id.select_web);
        mSelectLayoutList = findViewById(R.id.select_layout_list);
        mSelectWeb.getSettings().setJavaScriptEnabled(true);
        mSelectWeb.getSettings().setSupportZoom(true);
        mSelectWeb.getSettings().setBuiltInZoomControls(false);
        mSelectWeb.getSettings().setDefaultFontSize(18);
        // Navigation stays inside this WebView unless UrlUtils.openOutside claims the URL first;
        // returning true on both paths stops the system from handing the link elsewhere.
        mSelectWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                if (UrlUtils.openOutside(webView, s)) return true;
                webView.loadUrl(s);
                return true;
            }
        });
        mSelectFlowLayout = findViewById(R.id.select_flow_layout);
        mSelectFollowLayout = findViewById(R.id.select_follow_layout);
        mSelectScroll = findViewById(R.id.select_scroll);

        mSelectEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's send action or on a hardware Enter key; event is null
                // for soft-keyboard actions, hence the null check before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //信息发送
                    mSelectScroll.setVisibility(View.GONE);
                    mSelectWeb.setVisibility(View.VISIBLE);
                    // The typed text goes out as the keyword parameter, encoded like tag names; an
                    // empty box still loads the page with an empty keyword.
                    mSelectWeb.loadUrl("http://app.sunclass.example/web_ycmj/index.html?userid=" + ShareUtils.getParam(SelectWebActivity.this, "uid", "") + "&keyword=" + Uri.encode(mSelectEdit.getText().toString()) + "&language=" + language);
                    return true;
                }
                return false;
            }
        });
        // Page scripts reach a JavaScriptinterface instance under the name "android".
        mSelectWeb.addJavascriptInterface(new JavaScriptinterface(this), "android");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_cancle:
                // Sets the shared Constant.activityIndex to 2 before closing, for whichever screen
                // reads it next.
                Constant.activityIndex = 2;
                finish();
                break;
        }
    }
}
