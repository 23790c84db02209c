/*
 * Phone-binding screen that is reached with openid, nickname and headerimg extras. It collects a
 * phone number and an SMS code and sends them, together with those extras, to API.getWxLoginPhone.
 * Every network reply comes back through the single handler, which tells requests apart by
 * msg.arg2: 3000 loads the area-code list requested in onCreate, 1000 reports the result of
 * sending a code, and 2000 stores the returned account and opens MainActivity. areaCodes feeds the
 * wheel in initPopup, and the entry picked there is kept in item for getPhoneCode. A 60-second
 * CountDownTimer disables the get-code button between sends and is cancelled in onDestroy.
 */
package com.talbevel.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.android.R;
import com.talbevel.android.activity.home.MainActivity;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.bean.LoginCodeBean;
import com.talbevel.android.bean.home.CodeBean;
import com.talbevel.android.bean.home.LoginBean;
import com.talbevel.android.http.API;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.MD5Util;
import com.talbevel.android.utils.ShareUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.Arrays;
import java.util.List;

public class WxActivity extends BaseActivity implements View.OnClickListener {
    private EditText wx_phone;
    private EditText wx_code;
    private TextView wx_get;
    private TextView wx_bind;//绑定
    private TextView mLoginCd;//国家地区
    private PopupWindow popview;//国家地区popview
    /**
     * Current country entry in name(code) form; getPhoneCode extracts the text between the
     * parentheses, so every value assigned here must keep that format.
     */
    private String item = "中国大陆(86)";
    /**
     * Empty until the 3000 reply arrives, so a wheel opened before then has no entries; each
     * element is built as name_cn(codeX).
     */
    private String[] areaCodes = new String[0];
    /**
     * Kept in a field so onDestroy can cancel it; each code request creates and starts a new
     * timer.
     */
    private CountDownTimer timer;//获取验证码倒计时
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_phone);
        initView();
        // 请求电话区号
        Message message = handler.obtainMessage();
        // arg2 3000 tags this as the area-code request, so handleMessage fills areaCodes from the
        // result.
        message.arg2 = 3000;
        message.setTarget(handler);
        API.getPhoneCode(message);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes login read openid, nickname and headerimg from the
        // newest delivery rather than the first launch.
        setIntent(intent);
    }

    private void initView() {
        wx_phone=findViewById(R.id.login_phone);
        wx_code=findViewById(R.id.login_code);
        wx_get=findViewById(R.id.login_get);
        wx_bind=findViewById(R.id.login_button);
        mLoginCd=findViewById(R.id.login_cd);
        wx_get.setOnClickListener(this);
        wx_bind.setOnClickListener(this);
        mLoginCd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_get://获取code
                if(wx_phone.getText().toString().trim().isEmpty()){
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                };
                // 60000 ms in total with 1000 ms ticks: the button stays disabled and shows the
                // remaining seconds, counting down from about 60, then onFinish re-enables it and
                // restores the label.
                timer = new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        wx_get.setEnabled(false);
                        wx_get.setText(String.format("已发送(%d)", millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        wx_get.setEnabled(true);
                        wx_get.setText(R.string.resigit_get);
                    }
                }.start();
                // The phone passed here is cut to at most its first eight characters, e.g.
                // 12345678901 becomes 12345678; it is only used inside the hash, while the full
                // typed number is read again in getPhoneCode.
                getPhoneCode(wx_phone.getText().toString().substring(0,Math.min(8,wx_phone.length())), "", item);

                break;
            case R.id.login_cd:
                initPopup();
                break;
            case R.id.login_button:
                login();
                break;
        }
    }

    /**
     * Builds a new full-screen popup on every tap of the area field; submit copies the wheel
     * selection into item and the label, and cancel only dismisses.
     */
    private void initPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_phone_code, null);
        popview = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView submit = contentView.findViewById(R.id.submit);
        TextView cancel = contentView.findViewById(R.id.cancel);
        final WheelView commonWheelView = contentView.findViewById(R.id.common_wheelview);
        commonWheelView.setWheelAdapter(new ArrayWheelAdapter(this));
        commonWheelView.setSkin(WheelView.Skin.Holo);
        commonWheelView.setWheelSize(5);
        commonWheelView.setWheelData(Arrays.asList(areaCodes));

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor =Color.WHITE;
        style.holoBorderColor =0xFFC5C5C5;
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
            public void onClick(View v) {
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
    private void getPhoneCode(String phone, String type, String country) {
        // 取括号中的国家区号
        String  areaCode= country.substring(country.indexOf("(") + 1, country.indexOf(")"));
        Message msg = new Message();
        // arg2 1000 routes the reply to the toast that shows codeBean.desc in handleMessage.
        msg.arg2 = 1000;

        msg.setTarget(handler);
       // The hash is MD5 of the shortened phone wrapped between two fixed strings; it is sent with
       // the full typed number, the type (always empty from onClick) and the extracted area code.
       API.getPhoneCode(msg,wx_phone.getText().toString(), type, MD5Util.md5("SALT_PREFIX"+phone+"SALT_SUFFIX"), areaCode);
    }
    private void login() {
        if(wx_phone.getText().toString().trim().isEmpty()){
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if(wx_code.getText().toString().trim().isEmpty()){
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        Message msg = new Message();
        // arg2 2000 marks the reply as a login result, which saves the account and opens
        // MainActivity.
        msg.arg2 = 2000;
        msg.setTarget(handler);
      // openid, nickname and headerimg come from the intent that launched or last re-delivered
      // this screen; the area code held in item is not sent with the login.
      API.getWxLoginPhone(msg,getIntent().getStringExtra("openid"),getIntent().getStringExtra("nickname"), wx_phone.getText().toString(),wx_code.getText().toString(),getIntent().getStringExtra("headerimg"));
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only REQUEST_SUCCESS messages are handled; any other what value is ignored, so a
            // failed request shows nothing here.
            if (msg.what == API.REQUEST_SUCCESS) {
                switch (msg.arg2) {
                    case 1000:
                        CodeBean codeBean = (CodeBean) msg.obj;
                        Toast.makeText(WxActivity.this, codeBean.desc, Toast.LENGTH_SHORT).show();
                        break;
                    case 2000:
                        LoginBean.DataBean data = ((LoginBean) msg.obj).data;
                        // The returned id, nickname, phone and pwd are saved through ShareUtils
                        // under uid, nickname, phone and pwd before this screen finishes.
                        ShareUtils.setParam(WxActivity.this, "uid", data.id);
                        ShareUtils.setParam(WxActivity.this, "nickname", data.nickname);
                        ShareUtils.setParam(WxActivity.this, "phone", data.phone);
                        ShareUtils.setParam(WxActivity.this, "pwd", data.pwd);
                        ActivityTools.goNextActivity(WxActivity.this, MainActivity.class);
                        finish();
                        break;
                    case 3000:
                        List<LoginCodeBean.DataBean> codes = ((LoginCodeBean) msg.obj).data;
                        // The array is rebuilt from scratch, so a repeated reply replaces the
                        // whole list, and an empty data list leaves it empty.
                        areaCodes = new String[codes.size()];
                        for (int i = 0; i < codes.size(); i++) {
                            areaCodes[i] = codes.get(i).name_cn + "(" + codes.get(i).codeX + ")";
                        }
                        break;
                }
            }
        }
    };
}
