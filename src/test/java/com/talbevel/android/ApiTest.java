package com.talbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbevel.android.bean.home.CodeBean;
import com.talbevel.android.bean.home.LoginBean;
import com.talbevel.android.bean.home.SelectCityBean;
import com.talbevel.android.bean.home.UviBean;
import com.talbevel.android.http.API;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Before
    public void setUp() {
        TestHost.startBackend();
    }

    /**
     * Sends one request through API.java and returns the final reply (what 1 success, 2 failure).
     */
    static Message call(Consumer<Message> request) {
        List<Message> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != API.REQUEST_BEGIN) replies.add(Message.obtain(msg));
            }
        };
        Message msg = handler.obtainMessage();
        request.accept(msg);
        assertTrue(TestHost.waitFor(() -> !replies.isEmpty()));
        return replies.get(0);
    }

    /**
     * Logs a phone in through API.java and returns the user.
     */
    static LoginBean.DataBean login(String phone) {
        String captcha = ((CodeBean) call(m -> API.getPhoneCode(m, phone, "", "", "86")).obj).data.captcha;
        return ((LoginBean) call(m -> API.getPhoneLogin(m, phone, captcha)).obj).data;
    }

    @Test
    public void loginWithTheSentCodeReturnsTheUserAndAWrongCodeTheError() {
        Message code = call(m -> API.getPhoneCode(m, "13900000001", "", "", "86"));
        assertEquals(API.REQUEST_SUCCESS, code.what);
        String captcha = ((CodeBean) code.obj).data.captcha;

        Message wrong = call(m -> API.getPhoneLogin(m, "13900000001", captcha.equals("000000") ? "111111" : "000000"));
        assertEquals(API.REQUEST_FAIL, wrong.what);
        assertEquals("验证码错误", ((LoginBean) wrong.obj).desc);

        Message login = call(m -> API.getPhoneLogin(m, "13900000001", captcha));
        assertEquals(API.REQUEST_SUCCESS, login.what);
        LoginBean.DataBean user = ((LoginBean) login.obj).data;
        assertFalse(user.id.isEmpty());
        assertEquals("13900000001", user.phone);
    }

    @Test
    public void citySearchAndUvCurve() {
        Message cities = call(m -> API.getSelectCity(m, "广州"));
        SelectCityBean.DataBean guangzhou = ((SelectCityBean) cities.obj).data.get(0);
        assertEquals("中国,广东,广州", guangzhou.name);
        assertEquals(23.13, Double.parseDouble(guangzhou.lat), 0.01);
        assertEquals(113.26, Double.parseDouble(guangzhou.lng), 0.01);

        Message uv = call(m -> API.getCitySkyUvi(m, "广东广州", "", guangzhou.lat, guangzhou.lng, "Asia/Shanghai"));
        List<UviBean.DataBean.ResultBean.TodayBean> today = ((UviBean) uv.obj).data.result.today;
        assertTrue(today.size() > 50);
        double peak = 0;
        for (UviBean.DataBean.ResultBean.TodayBean point : today) peak = Math.max(peak, Double.parseDouble(point.uv));
        assertTrue(peak > 1);
        assertEquals("0.0", today.get(0).uv);
    }
}
