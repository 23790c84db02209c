/*
 * Receives the WeChat SDK's callback for an authorization request and turns a successful one into
 * a sign-in for this app. onCreate and onNewIntent pass the intent to the SDK, which calls onReq
 * or onResp. A successful auth response starts signIn on a worker thread, which swaps the code for
 * a token and openid, fetches the profile and passes a message aimed at handler to API.getWxLogin.
 * handler either stores the account and opens MainActivity, or forwards the WeChat profile to
 * WxActivity when the account has no phone. Every path ends by finishing the activity.
 */
package com.talbevel.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.talbevel.android.activity.WxActivity;
import com.talbevel.android.activity.home.MainActivity;
import android.app.Activity;
import com.talbevel.android.base.BaseEntity;
import com.talbevel.android.bean.home.LoginBean;
import com.talbevel.android.http.API;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信回调页：授权登录拿到 code 后换取 openid、昵称和头像，再登录本应用
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String WX_API = "http://api.weixin.qq.com/sns/";
    private IWXAPI api;

    /**
     * Created during field initialisation on the main thread, so this Handler is bound to the main
     * looper and may touch the UI.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case API.REQUEST_SUCCESS:
                    // signIn sets arg2 to 1000 on the message it hands over; a success message
                    // without that value finishes without navigating.
                    if (msg.arg2 == 1000) {
                        LoginBean.DataBean data = ((LoginBean) msg.obj).data;
                        // An account with a phone number counts as complete: its id, nickname,
                        // phone and pwd go into ShareUtils and the user lands on MainActivity.
                        // Otherwise the openid, nickname and avatar URL that signIn put in the
                        // message data are forwarded to WxActivity.
                        if (!TextUtils.isEmpty(data.phone)) {
                            ShareUtils.setParam(WXEntryActivity.this, "uid", data.id);
                            ShareUtils.setParam(WXEntryActivity.this, "nickname", data.nickname);
                            ShareUtils.setParam(WXEntryActivity.this, "phone", data.phone);
                            ShareUtils.setParam(WXEntryActivity.this, "pwd", data.pwd);
                            ActivityTools.goNextActivity(WXEntryActivity.this, MainActivity.class);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("openid", msg.getData().getString("openid"));
                            bundle.putString("nickname", msg.getData().getString("nickname"));
                            bundle.putString("headerimg", msg.getData().getString("headerimg"));
                            ActivityTools.goNextActivity(WXEntryActivity.this, WxActivity.class, bundle);
                        }
                    }
                    finish();
                    break;
                case API.REQUEST_FAIL:
                    Object obj = msg.obj;
                    // A failure may carry a BaseEntity with a desc, or any other object, such as
                    // the exception text from signIn, which is shown via String.valueOf.
                    String desc = obj instanceof BaseEntity ? ((BaseEntity) obj).desc : String.valueOf(obj);
                    Toast.makeText(WXEntryActivity.this, desc, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID, true);
        // If the SDK cannot handle the launching intent, no callback will follow, so the activity
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the latest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful SendAuth response goes on; cancels, denials and other response types
        // close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            final String code = ((SendAuth.Resp) resp).code;
            // Both HTTP calls block, so they run off the main thread.
            new Thread(() -> signIn(code)).start();
        } else {
            finish();
        }
    }

    /**
     * 用授权 code 换 access_token 和 openid，取用户资料后登录
     */
    private void signIn(String code) {
        try {
            // The second request needs the access_token and openid from the first; a missing field
            // throws JSONException, which the catch below handles.
            JSONObject token = get(WX_API + "oauth2/access_token?appid=" + Constant.APP_ID + "&secret=" + Constant.APP_SECRET
                    + "&code=" + code + "&grant_type=authorization_code");
            JSONObject user = get(WX_API + "userinfo?access_token=" + token.getString("access_token")
                    + "&openid=" + token.getString("openid"));
            Message msg = handler.obtainMessage();
            msg.arg2 = 1000;
            msg.getData().putString("openid", user.getString("openid"));
            // optString gives an empty string when the profile lacks nickname or headimgurl,
            // whereas a missing openid throws.
            msg.getData().putString("nickname", user.optString("nickname"));
            msg.getData().putString("headerimg", user.optString("headimgurl"));
            // The message targets handler, so whoever sends it later delivers it there.
            msg.setTarget(handler);
            API.getWxLogin(msg, user.getString("openid"), user.optString("nickname"), user.optString("headimgurl"));
        } catch (Exception e) {
            // Any failure in either request or in parsing is reported as REQUEST_FAIL, with the
            // exception's text as the object.
            handler.obtainMessage(API.REQUEST_FAIL, e.toString()).sendToTarget();
        }
    }

    private static JSONObject get(String url) throws IOException, org.json.JSONException {
        try (Response response = API.getOKHTTP().newCall(new Request.Builder().url(url).build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            // The WeChat API reports errors in the JSON body with a nonzero errcode; turning that
            // into an IOException sends it to signIn's catch with errmsg as its text.
            // try-with-resources closes the response on every path.
            if (json.has("errcode") && json.getInt("errcode") != 0) {
                throw new IOException(json.optString("errmsg"));
            }
            return json;
        }
    }
}
