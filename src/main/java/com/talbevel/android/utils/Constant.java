/*
 * Static holder for app-wide constants and for mutable state that screens write and read in place
 * of passing it along: the chosen city, questionnaire answers and lookup maps, scene data, and
 * positions for the UV curve and countdown. Nothing here is synchronized or saved, so values last
 * only as long as the process and show whatever a screen wrote last.
 */
package com.talbevel.android.utils;

import com.talbevel.android.bean.home.AgeBean;
import com.talbevel.android.bean.home.EyeCodeBean;
import com.talbevel.android.bean.home.InfoBean;
import com.talbevel.android.bean.home.InfoSelectBean;
import com.talbevel.android.bean.home.QueCodeBean;
import com.talbevel.android.bean.home.SceneBean;
import com.talbevel.android.bean.home.SkinCodeBean;
import com.talbevel.android.bean.home.ToufaCodeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量与页面间共享的状态
 */
public class Constant {
    //微信开放平台 AppID
    public static final String APP_ID = "wx0000000000000000";
    public static final String APP_SECRET = "";
    //分享缩略图边长
    public static final int THUMB_SIZE = 150;
    //首页分享页面
    public static final String HOME_SHARE = "share/index.html";

    //应用市场版本显示隐私弹框
    public static boolean tenCentPlatform = true;
    /**
     * Plain mutable statics, read and changed at run time.
     */
    public static boolean showPrivacyDialog = true;
    //存储键
    public static final String firstOpenApp = "firstOpenApp";
    /**
     * Read from the settings store by NotificationTools3, which counts a missing value as on.
     */
    public static final String checkReminder = "checkReminder";
    public static final String pushMsg = "pushMsg";

    //选择的城市
    public static String cityCode = "";
    public static String cityName = "";

    //问卷
    public static List<InfoSelectBean> selectBeans = new ArrayList<>();
    public static int infoIndex = 0;
    public static String skin = "";
    public static String toufa = "";
    public static String eye = "";
    public static String que = "";
    public static Map<String, List<SkinCodeBean>> skinMap = new HashMap<>();
    public static Map<String, List<ToufaCodeBean>> toufaMap = new HashMap<>();
    public static Map<String, List<EyeCodeBean>> eyeMap = new HashMap<>();
    public static Map<String, List<QueCodeBean>> queMap = new HashMap<>();
    public static Map<String, List<InfoBean>> bean1Map = new HashMap<>();
    public static Map<String, List<InfoBean>> bean2Map = new HashMap<>();
    public static Map<String, List<InfoBean>> bean3Map = new HashMap<>();
    public static Map<String, List<InfoBean>> bean4Map = new HashMap<>();
    public static Map<String, List<AgeBean>> ageMap = new HashMap<>();

    //场景
    public static Map<String, Double> sceneMap = new HashMap<>();
    /**
     * Keyed by a boolean, so it holds at most two lists.
     */
    public static Map<Boolean, List<SceneBean>> speedMap = new HashMap<>();

    //紫外线曲线与倒计时
    public static int minuteStr = 0;
    /**
     * Indexes, times and flags for the UV curve and countdown, shared between screens.
     */
    public static int startIndex = 0;
    public static int endIndex = 0;
    public static int mtindex = 0;
    public static int index = 0;
    public static String day = "";
    public static String endTime = "";
    /**
     * TimeCode aligns curve points every 10 minutes from a sunrise time in this same "HH:mm" form.
     */
    public static String richuTime = "";
    public static String newStartTime = "";
    public static boolean isPoint = false;
    public static boolean isShow = false;
    public static boolean isClick = false;

    //学堂返回
    public static int activityIndex = 0;
    //外接摄像头已连接
    public static boolean isInput = false;
}
