/*
 * Exercises sign-in against the TestHost backend: the area-code wheel, SMS phone login, WeChat
 * authorisation, and binding a phone to a WeChat account. It also checks how API turns a non-JSON
 * reply into a failure message. setUp starts the backend and opens a fresh LoginActivity for each
 * test, and tap sends clicks through TestHost. The activity's private fields areaCodes and code
 * are read with ReflectionHelpers, to learn when asynchronous replies have arrived and which SMS
 * code was sent. signInAnswer asks the sign-in endpoint through the app's own OkHttp client, so
 * the expected openid is whatever that client receives for the code.
 */
package com.talbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talbevel.android.activity.LoginActivity;
import com.talbevel.android.activity.WxActivity;
import com.google.gson.reflect.TypeToken;
import com.talbevel.android.base.BaseEntity;
import com.talbevel.android.http.API;
import com.talbevel.android.http.Method;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.talbevel.android.activity.home.MainActivity;
import com.talbevel.android.utils.ShareUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        TestHost.startBackend();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void tap(int id) {
        TestHost.tap(login.findViewById(id));
    }

    @Test
    public void areaCodesFillTheWheel() {
        // The wheel is opened only once the area-code list has loaded. The first entry is the
        // default selection, and checking index 1 picks the second.
        TestHost.waitFor(() -> ReflectionHelpers.<String[]>getField(login, "areaCodes").length > 0);
        tap(R.id.login_cd);
        PopupWindow popup = TestHost.popup();
        com.wx.wheelview.widget.WheelView<?> wheel = popup.getContentView().findViewById(R.id.common_wheelview);
        assertEquals("中国大陆(86)", wheel.getSelectionItem());
        wheel.setItemChecked(1, true);
        popup.getContentView().findViewById(R.id.submit).performClick();
        assertEquals("中国香港(852)", ((TextView) login.findViewById(R.id.login_cd)).getText().toString());
    }

    @Test
    public void phoneLogin() {
        EditText phone = login.findViewById(R.id.login_phone);
        EditText code = login.findViewById(R.id.login_code);
        tap(R.id.login_get);
        assertEquals(login.getString(R.string.enter_phone), ShadowToast.getTextOfLatestToast());

        phone.setText("1390000");
        tap(R.id.login_get);
        // Even the seven-digit number gets a code back. The field is cleared so the next wait sees
        // only the new code, and no log file may appear in external storage.
        assertTrue(TestHost.waitFor(() -> ReflectionHelpers.getField(login, "code") != null));
        ReflectionHelpers.setField(login, "code", null);
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "uvlook/log.txt").exists());

        phone.setText("13900000002");
        tap(R.id.login_get);
        TextView get = login.findViewById(R.id.login_get);
        // After a valid number, the button must show the sent state before the code is read.
        assertTrue(TestHost.waitFor(() -> get.getText().toString().startsWith("已发送(")));
        assertTrue(TestHost.waitFor(() -> ReflectionHelpers.getField(login, "code") != null));
        String sent = ReflectionHelpers.getField(login, "code");

        // Agreement is checked before the code. Unchecked, the login gives the agreement toast
        // even with the code empty; checked with an empty code, it gives the enter-code toast.
        tap(R.id.login_button);
        assertEquals(login.getString(R.string.clickAgree), ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.login_check)).setChecked(true);
        tap(R.id.login_button);
        assertEquals(login.getString(R.string.enter_code), ShadowToast.getTextOfLatestToast());

        // The wrong code is chosen so that it differs from the sent one, whatever that is.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        tap(R.id.login_button);
        assertTrue(TestHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));

        code.setText(sent);
        tap(R.id.login_button);
        // Success finishes the activity, opens MainActivity and stores phone and uid. With those
        // saved, a new LoginActivity must finish at once.
        assertTrue(TestHost.waitFor(login::isFinishing));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("13900000002", ShareUtils.getParam(login, "phone", ""));
        assertTrue(((String) ShareUtils.getParam(login, "uid", "")).length() > 0);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
    }

    /**
     * The openid that WeChat's sign-in service gives for this code.
     */
    private static String signInAnswer(String code) throws Exception {
        // Built as an authorization-code token request with the app's id and secret;
        // try-with-resources closes the response after its body is read.
        Request request = new Request.Builder().url("http://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Constant.APP_ID
                + "&secret=" + Constant.APP_SECRET + "&code=" + code + "&grant_type=authorization_code").build();
        try (Response response = API.getOKHTTP().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("openid");
        }
    }

    @Test
    public void aReplyThatIsNoJsonComesBackAsAFailure() {
        // The path none answers with something that is not JSON. It must come back as
        // REQUEST_FAIL, with a BaseEntity whose desc is not empty.
        Message reply = TestHost.call(m -> API.excuteHttp(m, "none", Method.GET, new TypeToken<BaseEntity>() {}.getType(), API.SERVER_HOST + "none", null));
        assertEquals(API.REQUEST_FAIL, reply.what);
        assertTrue(((BaseEntity) reply.obj).desc.length() > 0);
    }

    @Test
    public void weChatLoginWithoutPhoneGoesToBinding() throws Exception {
        WeChat.install();
        ((CheckBox) login.findViewById(R.id.login_check)).setChecked(true);
        tap(R.id.login_weixin);
        Bundle request = WeChat.nextRequest();
        SendAuth.Req auth = new SendAuth.Req(request);
        assertEquals("snsapi_userinfo", auth.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code4711";
        // The reply echoes the request's state.
        resp.state = auth.state;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, WeChat.answer(resp)).setup().get();
        assertTrue(TestHost.waitFor(entry::isFinishing));
        Intent bind = shadowOf(entry).getNextStartedActivity();
        assertEquals(WxActivity.class.getName(), bind.getComponent().getClassName());
        // The openid passed on must be the one the sign-in endpoint gives for the same code, and
        // the avatar URL must start with http.
        assertEquals(signInAnswer("code4711"), bind.getStringExtra("openid"));
        assertTrue(bind.getStringExtra("headerimg").startsWith("http://"));
    }

    @Test
    public void bindingAPhoneToTheWeChatAccount() {
        Intent intent = new Intent().putExtra("openid", "wx_code4712").putExtra("nickname", "微信用户").putExtra("headerimg", "");
        WxActivity bind = Robolectric.buildActivity(WxActivity.class, intent).setup().get();
        EditText code = bind.findViewById(R.id.login_code);
        TestHost.later(Duration.ofSeconds(1));
        bind.findViewById(R.id.login_button).performClick();
        // An empty phone is rejected first, then an empty code.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.login_phone)).setText("13900000003");
        bind.findViewById(R.id.login_button).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        bind.findViewById(R.id.login_cd).performClick();
        PopupWindow popup = TestHost.popup();
        // The area wheel fills asynchronously, so submit is pressed only once the wheel has a
        // selection; submitting without moving it keeps the first entry.
        assertTrue(TestHost.waitFor(() -> ((com.wx.wheelview.widget.WheelView<?>) popup.getContentView().findViewById(R.id.common_wheelview)).getSelectionItem() != null));
        popup.getContentView().findViewById(R.id.submit).performClick();
        assertEquals("中国大陆(86)", ((TextView) bind.findViewById(R.id.login_cd)).getText().toString());

        ((EditText) bind.findViewById(R.id.login_phone)).setText("1390000");
        // The short number is tried first, then a valid one. Only the valid number must lead to
        // the sent toast, and the code field must stay empty until the user types.
        bind.findViewById(R.id.login_get).performClick();
        ((EditText) bind.findViewById(R.id.login_phone)).setText("13900000003");
        bind.findViewById(R.id.login_get).performClick();
        assertTrue(TestHost.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", code.getText().toString());
        // The user types the code the SMS brings.
        code.setText(TestHost.smsCode("13900000003"));
        bind.findViewById(R.id.login_button).performClick();
        assertTrue(TestHost.waitFor(bind::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000003", ShareUtils.getParam(bind, "phone", ""));

        // A later WeChat reply with code4712 must now open MainActivity instead of the binding
        // screen.
        SendAuth.Resp again = new SendAuth.Resp();
        again.errCode = BaseResp.ErrCode.ERR_OK;
        again.code = "code4712";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, WeChat.answer(again)).setup().get();
        assertTrue(TestHost.waitFor(entry::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
