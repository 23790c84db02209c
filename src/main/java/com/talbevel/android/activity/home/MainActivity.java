/*
 * Hosts the home screen: a bottom bar switches between two fragments stacked in one container, and
 * a third button opens a camera screen. On creation it builds the shared OkHttp client, then posts
 * message 1 to its main-thread handler, which fetches version data; the response comes back as
 * message 2, and the handler compares it with the installed version code and may start the update
 * download and dialog. OneFragment reaches back through the static listener to show or hide the
 * bottom bar. A back press needs a second press within two seconds to end the process.
 */
package com.talbevel.android.activity.home;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.talbevel.android.R;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.fragment.home.OneFragment;
import com.talbevel.android.fragment.study.ThreeFragment;
import com.talbevel.android.inter.OnPopLisener;
import com.talbevel.android.urgazeaoa.CameraVideoActivity;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.NotificationUtile;
import com.talbevel.android.utils.OnePixelManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, OnPopLisener, OnDownloadListener, OnButtonClickListener {
    private LinearLayout mOneLayout1;
    private ImageView mOneIcon1;
    private TextView mOneText1;
    private LinearLayout mOneLayout2;
    private ImageView mOneIcon2;
    private TextView mOneText2;
    private LinearLayout mMainTwo;
    private ImageView mMainTwoImg;
    private TextView mMainTwoText;
    private LinearLayout mMainGroup;
    private FrameLayout mMainLayout;

    private FragmentManager manager;
    private OneFragment oneFragment;

    private ThreeFragment threeFragment;


    public static final String TAGIN = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String TAGOUT = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    OnePixelManager onePixelManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        onePixelManager = new OnePixelManager();
        // Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
        // this activity.
        onePixelManager.registerOnePixelReceiver(MainActivity.this);

        initView();
        setCheckFrag();
        // Registers this activity statically with OneFragment so that fragment can call setVi to
        // hide or show the bottom bar.
        OneFragment.setLisener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(TAGIN);
        filter.addAction(TAGOUT);

        // Must run before message 1 is handled, because initGetVersion uses mHttpClient without a
        // null check.
        initHttpClient();
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);

        NotificationUtile.isOpenPermission(MainActivity.this);
    }

    /**
     * Formats i1 / i2 with two decimals after float division, e.g. txfloat(1, 3) gives "0.33"; an
     * i2 of 0 gives a float infinity or NaN rather than an exception.
     */
    public String txfloat(int i1, int i2) {
        DecimalFormat df = new DecimalFormat("0.00");
        float value = ((float) i1) / i2;
        return df.format(value);
    }

    /**
     * Created as a field, so the no-argument Handler binds to the main looper; the network
     * callback posts here so the toast and update dialog run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initGetVersion();
                    break;
                case 2:
                    String response = msg.obj.toString();
                    try {
                        JSONObject obj = new JSONObject(response);
                        String code = obj.getString("code");
                        // A code of "0" means success; any other code shows the server's desc text
                        // instead.
                        if ("0".equals(code)) {
                            JSONObject data = obj.getJSONObject("data");
                            String name = data.getString("name");
                            String version = data.getString("version");
                            String version_code = data.getString("version_code");
                            String is_up = data.getString("is_up");
                            String downurl = data.getString("downurl");
                            String content = data.getString("content");

                            // Example: a server version of "12" against an installed version code
                            // of 10 starts the update, and an is_up of "1" also makes it a forced
                            // upgrade; equal or lower versions do nothing.
                            if (Integer.parseInt(version) > getVersionCode()) {
                                if ("1".equals(is_up)) {
                                    setVersionUpdate(name, version, is_up, downurl, content, true, version_code);
                                } else {
                                    setVersionUpdate(name, version, is_up, downurl, content, false, version_code);
                                }
                            }
                        } else {
                            String desc = obj.getString("desc");
                            Toast.makeText(MainActivity.this, desc, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    private OkHttpClient mHttpClient = null;

    /**
     * Builds the client once and reuses it; a request that fails to connect is retried, and reads
     * or writes stalled for five seconds fail.
     */
    private void initHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(5, TimeUnit.SECONDS)//设置写的超时时间
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .retryOnConnectionFailure(true)//设置失败后是否重新请求
                    .build();
        }
    }


    /**
     * 检查软件更新
     */
    private void initGetVersion() {
        Request request = new Request.Builder()
                .url("https://app.vendor.example//index.php?g=api&m=Version&a=version_number&type=2")
                .get()//默认就是GET请求，可以不写
                .build();

        // enqueue runs the call on an OkHttp worker thread; a failed request sends no message, so
        // the user sees neither a dialog nor a toast.
        Call call = mHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully here on the worker thread and only the string is handed
                // to the handler as message 2.
                String body = response.body().string();
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = body;
                handler.sendMessage(msg);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onePixelManager.unregisterOnePixelReceiver(MainActivity.this);
    }

    private DownloadManager downloadManager;

    /**
     * The state flag becomes the forced-upgrade setting, and the server's version_code field is
     * passed as the version name while version becomes the numeric version code.
     */
    private void setVersionUpdate(String name, String version, String is_up, String downurl, String content, boolean state, String version_code) {
        UpdateConfiguration configuration = new UpdateConfiguration()
                //输出错误日志
                .setEnableLog(true)
                .setJumpInstallPage(true)
                .setDialogProgressBarColor(Color.parseColor("#F6571B"))
                .setDialogButtonTextColor(Color.WHITE)
                .setShowNotification(true)
                .setShowBgdToast(false)
                .setForcedUpgrade(state)
                .setButtonClickListener(this)
                .setOnDownloadListener(this);
        // The manager is obtained as a shared instance with this activity as context; download()
        // shows the update dialog with the configuration and listeners set above.
        downloadManager = DownloadManager.getInstance(MainActivity.this);
        downloadManager.setApkName("优彩.apk")
                .setApkUrl(downurl)
                .setSmallIcon(R.mipmap.ycmj)
                .setShowNewerToast(true)
                .setConfiguration(configuration)
                .setApkVersionCode(Integer.parseInt(version))
                .setApkVersionName(version_code)
                .setAuthorities("com.talbevel.android")
                .setApkDescription(content)
                .download();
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

    @Override
    public void error(Exception e) {
    }

    /**
     * Button id 0 only shows a short notice that the update is in progress.
     */
    @Override
    public void onButtonClick(int id) {
        switch (id) {
            case 0:
                Toast.makeText(MainActivity.this, R.string.updating, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Runs after initView and before any click, so manager is set before onClick and goneFragment
     * use it.
     */
    private void setCheckFrag() {
        manager = getSupportFragmentManager();
        // 重建时取回系统已恢复的页面，不再叠加新的
        for (Fragment f : manager.getFragments()) {
            if (f instanceof OneFragment) oneFragment = (OneFragment) f;
            if (f instanceof ThreeFragment) threeFragment = (ThreeFragment) f;
        }
        // Hides whichever fragments exist first, so exactly one is visible after the show or add
        // below.
        goneFragment();
        if (oneFragment == null) {
            oneFragment = new OneFragment();
            manager.beginTransaction().add(R.id.mainLayout, oneFragment).commit();
        } else {
            manager.beginTransaction().show(oneFragment).commit();

        }

    }

    private void initView() {
        mMainTwoImg = findViewById(R.id.main_two_img);
        mMainTwoText = findViewById(R.id.main_two_text);

        mMainTwo = findViewById(R.id.main_two);
        mMainTwo.setOnClickListener(this);
        mMainGroup = findViewById(R.id.main_group);
        mMainLayout = findViewById(R.id.mainLayout);

        mOneIcon1 = findViewById(R.id.one_icon1);
        mOneText1 = findViewById(R.id.one_text1);
        mOneLayout1 = findViewById(R.id.one_layout1);
        mOneLayout1.setOnClickListener(this);
        mOneIcon2 = findViewById(R.id.one_icon2);
        mOneText2 = findViewById(R.id.one_text2);
        mOneLayout2 = findViewById(R.id.one_layout2);
        mOneLayout2.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // Begun before the switch; the two tab branches commit it after goneFragment has already
        // committed its own hide transaction.
        FragmentTransaction trTransaction = manager.beginTransaction();
        switch (view.getId()) {
            case R.id.main_two:
                ActivityTools.goNextActivity(MainActivity.this, CameraVideoActivity.class);
                break;
            case R.id.one_layout1:
                // Each tab creates its fragment on first use and only shows it later, so both
                // fragments keep their state when switching.
                goneFragment();
                if (oneFragment == null) {
                    oneFragment = new OneFragment();
                    trTransaction.add(R.id.mainLayout, oneFragment).commit();
                } else {
                    trTransaction.show(oneFragment).commit();
                }
                mOneIcon1.setImageResource(R.drawable.main_one_check);
                mOneIcon2.setImageResource(R.drawable.main_three_false);
                mOneText1.setTextColor(getResources().getColor(R.color.colorWhite));
                mOneText2.setTextColor(getResources().getColor(R.color.color39Tran));
                mMainTwoText.setTextColor(getResources().getColor(R.color.color39Tran));

                break;
            case R.id.one_layout2:
                goneFragment();
                if (threeFragment == null) {
                    threeFragment = new ThreeFragment();
                    trTransaction.add(R.id.mainLayout, threeFragment).commit();
                } else {
                    trTransaction.show(threeFragment).commit();
                }
                mOneIcon1.setImageResource(R.drawable.main_one_false);
                mOneIcon2.setImageResource(R.drawable.main_three_true);
                mOneText1.setTextColor(getResources().getColor(R.color.color39Tran));
                mMainTwoText.setTextColor(getResources().getColor(R.color.color39Tran));
                mOneText2.setTextColor(getResources().getColor(R.color.colorWhite));

                break;


        }

    }


    /**
     * Null checks allow calls before either fragment exists; committing an empty transaction in
     * that case changes nothing.
     */
    private void goneFragment() {

        FragmentTransaction transaction = manager.beginTransaction();
        if (oneFragment != null) {
            transaction.hide(oneFragment);
        }
        if (threeFragment != null) {
            transaction.hide(threeFragment);
        }
        transaction.commit();
    }


    @Override
    public void setVi(boolean isShow) {
        if (isShow) {
            mMainGroup.setVisibility(View.VISIBLE);
            mMainTwo.setVisibility(View.VISIBLE);
        } else {
            mMainGroup.setVisibility(View.GONE);
            mMainTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the auto-repeats of a held key, and returning true stops the
        // default back handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    private long mExitTime;

    /**
     * mExitTime starts at 0, so the first press always shows the toast. Example: a press at 10000
     * ms stores it, and one at 11500 ms is 1500 ms later, not over 2000, so the activity finishes
     * and the process exits.
     */
    private void exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(MainActivity.this, R.string.press_again_to_exit,
                    Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    //获取软件版本号
    private int getVersionCode() {
        // If the package lookup fails, 0 is returned, so any server version above 0 counts as
        // newer.
        int versionCode = 0;
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantInts) {
        super.onRequestPermissionsResult(requestCode, permissions, grantInts);
        // Only the first requested permission and its first result are inspected; both outcomes
        // currently take no action.
        if (permissions.length <= 0) return;
        switch (permissions[0]) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (grantInts.length <= 0) return;
                switch (grantInts[0]) {
                    case PackageManager.PERMISSION_GRANTED:


                        break;
                    case PackageManager.PERMISSION_DENIED:

                        break;
                }
                break;
        }
    }
}
