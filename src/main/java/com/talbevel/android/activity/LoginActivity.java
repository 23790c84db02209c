/*
 * Login screen for phone number plus verification code, with a WeChat alternative. If a uid is
 * already stored, onCreate goes straight to MainActivity; otherwise it wires the views and
 * requests the list of dialling codes. Every network call hands API a Message whose target is
 * handler and whose arg2 tags the request: 3000 for area codes, 1000 for a verification code, 2000
 * for login. The chosen area code is kept in item as "label(code)" and parsed when a code is
 * requested. A successful login saves the user through ShareUtils, which is exactly what the
 * startup check reads.
 */
package com.talbevel.android.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talbevel.android.R;
import com.talbevel.android.activity.home.MainActivity;
import com.talbevel.android.activity.home.OurActivity;
import com.talbevel.android.base.BaseEntity;
import com.talbevel.android.bean.LoginCodeBean;
import com.talbevel.android.bean.home.CodeBean;
import com.talbevel.android.bean.home.LoginBean;
import com.talbevel.android.http.API;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.DoubleClickListener;
import com.talbevel.android.utils.MD5Util;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.ShareUtilss;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.Arrays;
import java.util.List;

public class LoginActivity extends com.talbevel.android.base.BaseActivity implements View.OnClickListener {
    /**
     * Recreated and re-registered on every WeChat button tap.
     */
    private static IWXAPI WXapi;

    private TextView mLoginButton;
    private TextView mLoginGet;
    private EditText mLoginCode;
    private ImageView mLoginWeixin;
    private EditText mLoginPhone;
    private TextView mLoginCd;
    private PopupWindow popview;
    private String code;
    private boolean isPost = false;
    /**
     * Current area-code label. getPhoneCode takes the digits between the first "(" and the first
     * ")", so every value assigned here must contain both.
     */
    private String item = "";
    /**
     * Stays empty until the 3000 response arrives, so a picker opened before then shows no
     * entries.
     */
    private String[] areaCodes = {};
    private CountDownTimer timer;//获取验证码倒计时
    @BindView(R.id.login_check)
    CheckBox loginCheck;
    @BindView(R.id.login_xieyi)
    TextView loginXieyi;
    private int setManage;//1 中文  3英语
    /**
     * Receives every API reply on the main thread, branching first on what (success or failure)
     * and then on the arg2 tag that the sender set.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case API.REQUEST_SUCCESS:
                    switch (msg.arg2) {
                        case 1000:
                            String desc = ((CodeBean) msg.obj).desc;
                            // Keeps the captcha returned with a successful code request.
                            code = ((CodeBean) msg.obj).data.captcha;
                            Toast.makeText(LoginActivity.this, desc, Toast.LENGTH_SHORT).show();
                            break;
                        case 2000:
                            LoginBean.DataBean data = ((LoginBean) msg.obj).data;
                            // Once uid is stored, the next onCreate skips this screen entirely.
                            ShareUtils.setParam(LoginActivity.this, "uid", data.id);
                            ShareUtils.setParam(LoginActivity.this, "nickname", data.nickname);
                            ShareUtils.setParam(LoginActivity.this, "phone", data.phone);
                            ShareUtils.setParam(LoginActivity.this, "pwd", data.pwd);
                            ActivityTools.goNextActivity(LoginActivity.this, MainActivity.class);
                            finish();
                            break;
                        case 3000:
                            List<LoginCodeBean.DataBean> codes = ((LoginCodeBean) msg.obj).data;
                            // Rebuilds the picker entries in the stored language, each entry as
                            // name plus "(codeX)", which keeps the format that getPhoneCode
                            // parses.
                            areaCodes = new String[codes.size()];
                            for (int i = 0; i < codes.size(); i++) {
                                if (setManage == 3) {
                                    areaCodes[i] = codes.get(i).name_en + "(" + codes.get(i).codeX + ")";
                                } else if (setManage == 1) {
                                    areaCodes[i] = codes.get(i).name_cn + "(" + codes.get(i).codeX + ")";
                                }
                            }
                            break;
                    }
                    break;
                case API.REQUEST_FAIL:
                    String desc = ((BaseEntity) msg.obj).desc;
                    Toast.makeText(LoginActivity.this, desc, Toast.LENGTH_SHORT).show();
                    if (msg.arg2 == 1000 && !isPost) {
                        isPost = true;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // The default label ends in "(86)", so a code request made without opening the picker
        // sends the area code 86.
        item = getResources().getString(R.string.selectCode) + "(86)";
        setManage = (int) ShareUtilss.getParam(LoginActivity.this, "setManage", 1);
        // The return keeps initView and initData from running on an activity that is already
        // finishing.
        if (!TextUtils.isEmpty((String) ShareUtils.getParam(LoginActivity.this, "uid", ""))) {
            ActivityTools.goNextActivity(LoginActivity.this, MainActivity.class);
            finish();
            return;
        }
        initView();
        initHttp();
    }

    /**
     * 请求电话区号
     */
    private void initHttp() {
        // Tagged 3000 so that handler fills areaCodes from the reply.
        Message message = handler.obtainMessage();
        message.arg2 = 3000;
        message.setTarget(handler);
        API.getPhoneCode(message);
    }

    /**
     * 加载popup
     */
    private void initPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_phone_code, null);
        // A full-screen, focusable popup is built anew on every tap of the area-code label.
        popview = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        popview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView submit = contentView.findViewById(R.id.submit);
        TextView cancel = contentView.findViewById(R.id.cancel);
        final WheelView commonWheelView = contentView.findViewById(R.id.common_wheelview);
        commonWheelView.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
        commonWheelView.setSkin(WheelView.Skin.Holo); // Holo皮肤
        commonWheelView.setWheelSize(5);
        // Takes areaCodes as it is when the popup opens, so later updates do not reach an open
        // picker.
        commonWheelView.setWheelData(Arrays.asList(areaCodes));  // 数据集合
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.WHITE;
        style.holoBorderColor = 0xffC5C5C5;
        style.selectedTextSize = 14;
        commonWheelView.setStyle(style);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popview.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit copies the highlighted entry into item and the label; cancel leaves item
                // as it was.
                item = (String) commonWheelView.getSelectionItem();
                mLoginCd.setText(item);
                popview.dismiss();
            }
        });
        popview.setFocusable(true);
        popview.setOutsideTouchable(true);
        popview.setClippingEnabled(false);
        popview.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popview.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 点击效果初始化
     */
    private void initView() {
        mLoginPhone = findViewById(R.id.login_phone);
        mLoginGet = findViewById(R.id.login_get);
        mLoginGet.setOnClickListener(this);
        mLoginCode = findViewById(R.id.login_code);
        mLoginButton = findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(this);
        mLoginWeixin = findViewById(R.id.login_weixin);
        mLoginCd = findViewById(R.id.login_cd);
        mLoginWeixin.setOnClickListener(this);
        mLoginCd.setOnClickListener(this);
        String content = getResources().getString(R.string.xieyi);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(content);
        // The first "《" and first "》" bound the first title; the end is u + 1 because setSpan's
        // end is exclusive. For example, in "agree 《A》 and 《B》" this span covers "《A》".
        int i = content.indexOf("《");
        int u = content.indexOf("》");
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://app.sample.example//index.php?g=api&m=Page&a=allow");
                bundle.putString("title", LoginActivity.this.getResources().getString(R.string.agreement));
                ActivityTools.goNextActivity(LoginActivity.this, OurActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Both links are drawn in colorF65 with no underline.
                ds.setColor(getResources().getColor(R.color.colorF65));
                ds.setUnderlineText(false);
            }
        }, i, u + 1, 0);
        // lastIndexOf picks out the second bracketed title, so the text is expected to contain
        // exactly two.
        int i1 = content.lastIndexOf("《");
        int u1 = content.lastIndexOf("》");
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://app.sample.example//index.php?g=api&m=Page&a=conceal");
                bundle.putString("title", LoginActivity.this.getResources().getString(R.string.agreement));
                ActivityTools.goNextActivity(LoginActivity.this, OurActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorF65));
                ds.setUnderlineText(false);
            }
        }, i1, u1 + 1, 0);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan onClick handlers.
        loginXieyi.setMovementMethod(LinkMovementMethod.getInstance());
        loginXieyi.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        Drawable drawable = getResources().getDrawable(R.drawable.style_seek);
        // setCompoundDrawables draws the drawable at its bounds as given, so they must be set
        // first; here 40×40 pixels.
        drawable.setBounds(0, 0, 40, 40); //第一0是距左边距离，第二个0是距上边距离，
        //第三个表示长，第四个是高
        loginCheck.setCompoundDrawables(drawable, null, null, null); //只放左边

    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_get://获取验证码
                // Ignores rapid repeated taps as judged by DoubleClickListener.
                if (DoubleClickListener.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(mLoginPhone.getText().toString())) {
                    Toast.makeText(this, R.string.enter_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Counts 60 s in 1 s ticks and shows the whole seconds left, e.g. 59400 ms gives
                // "已发送(59)". The button stays disabled during ticks and is re-enabled with its
                // original text when the count finishes.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mLoginGet.setEnabled(false);
                        mLoginGet.setText(String.format("已发送(%d)", millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        mLoginGet.setEnabled(true);
                        mLoginGet.setText(R.string.resigit_get);
                    }
                };
                // The countdown starts before the request is sent and runs whatever the reply is.
                timer.start();
                // Only the first 8 characters of the phone go into the request signature, e.g.
                // "13812345678" becomes "13812345"; shorter input is used whole.
                getPhoneCode(mLoginPhone.getText().toString().substring(0, Math.min(8, mLoginPhone.length())), "", item);
                break;
            case R.id.login_button://登录点击事件
                if (DoubleClickListener.isFastClick()) {
                    return;
                }
                // Checks run in this order: agreement, then code, then phone, and only the first
                // failure is shown.
                if (!loginCheck.isChecked()) {
                    Toast.makeText(this, R.string.clickAgree, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mLoginCode.getText().toString())) {
                    Toast.makeText(this, R.string.enter_code, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mLoginPhone.getText().toString())) {
                    Toast.makeText(this, R.string.enter_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                getPhoneLogin();
                break;
            case R.id.login_weixin://微信登录
                // WeChat login also requires the agreement box to be ticked.
                if (!loginCheck.isChecked()) {
                    Toast.makeText(this, "请仔细阅读协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXLogin();
                break;
            case R.id.login_cd:
                initPopup();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views after the activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * 微信登录
     */
    private void WXLogin() {
        WXapi = WXAPIFactory.createWXAPI(this, Constant.APP_ID, true);
        WXapi.registerApp(Constant.APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        // Requests the snsapi_userinfo scope with a fixed state value.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        WXapi.sendReq(req);
    }

    /**
     * 电话登录
     */
    private void getPhoneLogin() {
        // Tagged 2000 so that a success stores the user and opens MainActivity.
        Message message = new Message();
        message.arg2 = 2000;
        message.setTarget(handler);
        API.getPhoneLogin(message, mLoginPhone.getText().toString(), mLoginCode.getText().toString());
    }

    /**
     * 请求手机验证码
     *
     * @param phone
     */
    private void getPhoneCode(String phone, String type, String country) {
        // Takes the text between the first "(" and the first ")"; for example "Label(86)" gives
        // "86".
        String areaCode = country.substring(country.indexOf("(") + 1, country.indexOf(")"));
        Message message = new Message();
        message.arg2 = 1000;
        message.setTarget(handler);
        // The full phone text is sent as the number, while the truncated phone, wrapped in fixed
        // prefix and suffix strings and MD5-hashed, forms the signature.
        API.getPhoneCode(message, mLoginPhone.getText().toString(), type, MD5Util.md5("SALT_PREFIX_PLACEHOLDER" + phone + "SALT_SUFFIX_PLACEHOLDER"), areaCode);
    }
}
