/*
 * Shows the settings screen, which covers language choice, a reminder switch, links to info pages,
 * feedback, logout, account deletion and an app update check. Preferences are read in onCreate to
 * set up the widgets, and clicks write them back. An update check goes from a click to handler
 * case 1, which runs an OkHttp GET on a background thread. The response is handed back through the
 * same handler as case 2, so parsing and any UI work run on the main thread. If the server reports
 * a higher version code, the DownloadManager update flow starts.
 */
package com.talbevel.android.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.talbevel.android.R;
import com.talbevel.android.activity.SplashActivity;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.http.API;
import com.talbevel.android.utils.ActivityCollector;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.DoubleClickListener;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.ShareUtilss;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for most rows and as the update library's button and
 * download listener, whose callbacks are all empty.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, OnDownloadListener, OnButtonClickListener {
    private RelativeLayout mSetClose;
    private RadioButton mWenSheshi, mWenHuashi, mWenChina, mWenEnglish;
    private RadioGroup mSettingWen, mSettingLang;
    private TextView mSetTitle, mSetLogOff, mSetOutLogin, mSetLevel;
    private ImageView mSetIcon;
    private LinearLayout mSetUs, mAgreement, mPrivacyPolicy, feedBack, mSetLayout;
    /**
     * Mirrors the stored Constant.checkReminder flag; it is flipped on each tap of mSetIcon and
     * saved right away.
     */
    private boolean isCheck;
    private boolean pushCheck;
    private DownloadManager downloadManager;
    //用户登录id
    private String uid;

    /**
     * Created as a field with the no-argument Handler constructor, so it binds to the Looper of
     * the thread that builds the activity, which is the main thread. Posts from OkHttp callbacks
     * therefore land on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Case 1 only starts the network request. The response comes back later as
                    // case 2.
                    initGetVersion();
                    break;
                case 2:
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        // Code "0" means success. Any other code shows the server's "desc" text as
                        // a toast.
                        if ("0".equals(code)) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String name = data.getString("name");
                            String version = data.getString("version");
                            String versionName = data.getString("version_code");
                            String is_up = data.getString("is_up");
                            String downUrl = data.getString("downurl");
                            String content = data.getString("content");
                            // Compares the server's integer "version" with the installed
                            // versionCode. For example, server 105 against installed 104 offers an
                            // update, while 104 or lower does nothing. If getVersionCode failed it
                            // returns 0, so any positive server version is newer.
                            if (Integer.parseInt(version) > getVersionCode()) {
                                // "is_up" equal to "1" makes the update forced. Any other value
                                // offers an optional update.
                                if ("1".equals(is_up)) {
                                    setVersionUpdate(name, version, is_up, downUrl, content, true, versionName);
                                } else {
                                    setVersionUpdate(name, version, is_up, downUrl, content, false, versionName);
                                }
                            }
                        } else {
                            Toast.makeText(SettingActivity.this, jsonObject.getString("desc"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON parse failure, such as a missing field or a non-JSON body, is
                        // reported with the same toast as a network failure.
                        Toast.makeText(SettingActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //http client
    private OkHttpClient mHttpClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // The stored language preference is 1 for Chinese and 3 for English, and defaults to 1.
        // Any other value leaves both radio buttons unchecked.
        int setManage = (int) ShareUtilss.getParam(this, "setManage", 1);
        isCheck = (boolean) ShareUtilss.getParam(this, Constant.checkReminder, true);
        pushCheck = (boolean) ShareUtilss.getParam(this, Constant.pushMsg, true);  //获取用户息推送开关状态
        if (isCheck) {
            mSetIcon.setImageResource(R.drawable.kai);
        } else {
            mSetIcon.setImageResource(R.drawable.guan);
        }
        if (setManage == 1) {
            mWenChina.setChecked(true);
        } else if (setManage == 3) {
            mWenEnglish.setChecked(true);
        }
        //init http client
        initHttpClient();

    }


    /**
     * Builds the client only once. It uses short read and write timeouts (5 s), a longer connect
     * timeout (15 s) and retries on connection failure.
     */
    private void initHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new okhttp3.OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
    }

    //get version
    private void initGetVersion() {
        String url = "https://service.example//index.php?g=api&m=Version&a=version_number&type=2";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = mHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's worker thread. Neither callback touches views
        // directly.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on the worker thread, so the toast is moved to the UI thread.
                runOnUiThread(() -> Toast.makeText(SettingActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as a string and forwards it as case 2. The HTTP status is
                // not checked, so the JSON "code" field decides success.
                final String result = response.body().string();
                final Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Only downUrl, versionCode, versionName, desc and forced feed the download setup. versionCode
     * must be a numeric string because it is parsed again here.
     */
    private void setVersionUpdate(String name, String versionCode, String isUp, String downUrl, String desc, boolean forced, String versionName) {
        //设置所有项为默认值
        UpdateConfiguration configuration = new UpdateConfiguration()
                //输出调试日志
                .setEnableLog(true)
                //设置点击通知栏后是否跳转自动安装
                .setJumpInstallPage(true)
                //设置按钮文字颜色
                .setDialogButtonTextColor(Color.WHITE)
                //设置是否显示通知栏进度
                .setShowNotification(true)
                //设置是否提示后台下载toast
                .setShowBgdToast(false)
                //设置强制更新
                .setForcedUpgrade(forced)
                //自定义点击监听
                .setButtonClickListener(this)
                //下载的监听
                .setOnDownloadListener(this);


        // Gets the library's download manager, sets the APK name, URL, icon, version and
        // file-provider authority, then calls download() to start the library's update dialog and
        // download.
        downloadManager = DownloadManager.getInstance(this);
        downloadManager.setApkName("优彩.apk")
                .setApkUrl(downUrl)
                .setSmallIcon(R.mipmap.ycmj)
                .setShowNewerToast(true)
                .setConfiguration(configuration)
                //设置最新版本的版本号
                .setApkVersionCode(Integer.parseInt(versionCode))
                //设置最新版本的版本名
                .setApkVersionName(versionName)
                .setAuthorities("com.talbevel.android")
                .setApkDescription(desc)
                .download();

    }

    /**
     * Returns the installed versionName for the version label, or "" if the package lookup fails.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void initView() {
        mSetClose = findViewById(R.id.set_close);
        mWenSheshi = findViewById(R.id.wen_sheshi);
        mWenHuashi = findViewById(R.id.wen_huashi);
        mSettingWen = findViewById(R.id.setting_wen);
        mWenChina = findViewById(R.id.wen_china);
        mWenEnglish = findViewById(R.id.wen_english);
        mSettingLang = findViewById(R.id.setting_lang);
        mSetTitle = findViewById(R.id.setting_title);
        mSetIcon = findViewById(R.id.set_icon);
        mSetUs = findViewById(R.id.set_us);
        mAgreement = findViewById(R.id.setting_agreement);
        mPrivacyPolicy = findViewById(R.id.setting_Privacy);
        feedBack = findViewById(R.id.feedback);
        mSetLayout = findViewById(R.id.setting_level_layout);
        mSetOutLogin = findViewById(R.id.set_outLogin);
        mSetLogOff = findViewById(R.id.set_logoff);
        mSetLevel = findViewById(R.id.setting_level);

        mSetClose.setOnClickListener(this);
        mSetIcon.setOnClickListener(this);
        mSetUs.setOnClickListener(this);
        mAgreement.setOnClickListener(this);
        mPrivacyPolicy.setOnClickListener(this);
        feedBack.setOnClickListener(this);
        mSetLayout.setOnClickListener(this);
        mSetOutLogin.setOnClickListener(this);
        mSetLogOff.setOnClickListener(this);

        // Calls selectLanguage before saving the choice. finish() inside selectLanguage only
        // schedules the activity to close, so the setParam call still runs.
        mWenChina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLanguage(1);
                //保存此次选择为首选语言
                ShareUtilss.setParam(SettingActivity.this, "setManage", 1);
            }
        });
        mWenEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLanguage(3);
                ShareUtilss.setParam(SettingActivity.this, "setManage", 3);
            }
        });
        mSetLevel.setText(getVersionName());
        uid = String.valueOf(ShareUtils.getParam(this, "uid", ""));
        // With no stored uid, the logout and delete-account rows are hidden, so they only appear
        // for a logged-in user.
        if (uid == "" || uid == null) {
            mSetOutLogin.setVisibility(View.GONE);
            mSetLogOff.setVisibility(View.GONE);
        }
    }

    //获取版本号
    private int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_close:
                finish();
                break;
            case R.id.set_us:
                // isFastClick guards most rows against repeated taps opening duplicate screens.
                // The update row has no such guard, so each tap sends a new request.
                if (DoubleClickListener.isFastClick()) return;
                ActivityTools.goNextActivity(this, OurActivity.class);
                break;
            case R.id.setting_agreement: //用户协议
                if (DoubleClickListener.isFastClick()) return;
                // Reuses OurActivity with a "url" and "title" bundle to show the agreement page.
                // set_us opens the same activity with no bundle.
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://service.example//index.php?g=api&m=Page&a=allow");
                bundle.putString("title", getResources().getString(R.string.agreement));
                ActivityTools.goNextActivity(this, OurActivity.class, bundle);
                break;
            case R.id.setting_Privacy: //隐私条约
                if (DoubleClickListener.isFastClick()) return;
                Bundle bundles = new Bundle();
                bundles.putString("url", "http://service.example//index.php?g=api&m=Page&a=conceal");
                bundles.putString("title", getResources().getString(R.string.PrivacyPolicy));
                ActivityTools.goNextActivity(this, OurActivity.class, bundles);
                break;
            case R.id.set_icon: //通知类型 开关键 点击事件
                if (DoubleClickListener.isFastClick()) return;
                // Toggles the in-memory flag, then updates the icon and the stored value so both
                // stay in step with it.
                isCheck = !isCheck;
                if (isCheck) {
                    mSetIcon.setImageResource(R.drawable.kai);
                    ShareUtilss.setParam(SettingActivity.this, Constant.checkReminder, true);
                } else {
                    mSetIcon.setImageResource(R.drawable.guan);
                    ShareUtilss.setParam(SettingActivity.this, Constant.checkReminder, false);
                }
                break;
            case R.id.setting_level_layout:  //更新
                // Sends message 1 to the handler instead of calling initGetVersion directly, so
                // the request always starts from the handler.
                Message msg1 = handler.obtainMessage();
                msg1.what = 1;
                handler.sendMessage(msg1);
                break;
            case R.id.feedback:   //意见反馈
                if (DoubleClickListener.isFastClick()) return;
                ActivityTools.goNextActivity(this, FeedBackActivity.class);
                break;
            case R.id.set_logoff:  //注销账号
                if (DoubleClickListener.isFastClick()) return;
                new AlertDialog.Builder(this)
                        .setTitle("注销账号").setMessage("您确定要注销账号吗？注销后将不可恢复哦。")
                        .setIcon(R.drawable.ic_warnning)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //移除所有activity
                                        ShareUtils.clear(SettingActivity.this);
                                        ActivityCollector.removeAllActivityAtList();
                                        if (uid != "" && uid != null) {
                                            Message msg = handler.obtainMessage();
                                            // Marks the message with arg2 10 and targets this
                                            // handler. The request is only sent when a uid was
                                            // found.
                                            msg.arg2 = 10;
                                            msg.setTarget(handler);
                                            API.delUser(msg, uid);
                                        }
                                        ActivityTools.goNextActivity(SettingActivity.this, MainActivity.class);
                                    }
                                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
            case R.id.set_outLogin://退出登录
                if (DoubleClickListener.isFastClick()) return;
                //移除所有activity
                ShareUtils.clear(this);
                ActivityCollector.removeAllActivityAtList();
                ActivityTools.goNextActivity(SettingActivity.this, MainActivity.class);
                break;
        }
    }

    //语言重启加载
    private void selectLanguage(int language) {
        // Changes the application-wide Resources configuration, so the new locale applies to
        // everything that later reads from it. A value other than 1 or 3 leaves the locale as it
        // was but still restarts.
        final Resources resources = getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();

        if (language == 1) {
            configuration.locale = Locale.CHINESE;
        } else if (language == 3) {
            configuration.locale = Locale.ENGLISH;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        //重启app
        ActivityTools.goNextActivity(this, SplashActivity.class);
        this.finish();
    }

    /**
     * The following callbacks are required by OnButtonClickListener and OnDownloadListener. They
     * are left empty, so progress and install are handled by the library itself, including its
     * notification because setShowNotification is true.
     */
    @Override
    public void onButtonClick(int id) {

    }

    @Override
    public void start() {

    }

    @Override
    public void downloading(int max, int progress) {

    }

    @Override
    public void done(File apk) {

    }

    @Override
    public void cancel() {

    }

    /**
     * Download errors are ignored here. Any feedback to the user comes only from the library.
     */
    @Override
    public void error(Exception e) {

    }
}
