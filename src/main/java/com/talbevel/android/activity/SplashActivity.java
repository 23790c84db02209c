/*
 * Launch screen that decides whether a first-run privacy consent dialog must appear before the app
 * moves on to MainActivity. onCreate shows the dialog only when Constant.tenCentPlatform and
 * Constant.showPrivacyDialog are both true and the stored firstOpenApp value is still 1; every
 * other path goes straight to initMainActivity. Agreeing stores 0, so later launches skip the
 * dialog. Declining shows a notice and carries on without storing 0, so the dialog returns on the
 * next launch. startMainActivity applies the saved language choice, starts MainActivity and
 * finishes this screen, while reStart relaunches MainActivity in a fresh task from any Context.
 */
package com.talbevel.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talbevel.android.R;
import com.talbevel.android.activity.home.MainActivity;
import com.talbevel.android.activity.home.OurActivity;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtilss;

import java.io.File;
import java.util.Locale;

/**
 * APP启动页
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Consent dialog, set only by showPrivacyDialog; enterApp and noAgree call cancel on it, so
     * they rely on it having been shown, and onDestroy dismisses it if present.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Constant.tenCentPlatform) {
            //判断是否显示隐私提示框
            if (Constant.showPrivacyDialog) {
                //判断是否有第一次启动APP标识
                int is_firstOpenApp = (int) ShareUtilss.getParam(this, Constant.firstOpenApp, 1);
                // The default of 1 means a missing value counts as a first launch;
                // saveFirstEnterAPP writes 0 once the user agrees.
                if (is_firstOpenApp == 1) {
                    showPrivacyDialog(); // 第一次安装启动时弹出
                } else {
                    initMainActivity();
                }
            } else {
                initMainActivity();
            }
        } else {
            initMainActivity();
        }
    }

    private void initMainActivity() {
        startMainActivity();
        // Runs after startMainActivity has already called finish; finish only schedules teardown,
        // so this deletion of the log file under the files directory still executes.
        File files = new File(getFilesDir(), "uvlook/log.txt");
        if (files.exists())
            files.delete();
    }

    /**
     * 保存表示 是否第一次启动APP的标志
     */
    public void saveFirstEnterAPP() {
        // Writing 0 makes the first-launch check in onCreate fail on every later start, so the
        // consent dialog is skipped.
        ShareUtilss.setParam(this, Constant.firstOpenApp, 0);
    }

    /**
     * 显示隐私弹框
     */
    private void showPrivacyDialog() {
        dialog = new AlertDialog.Builder(this).create();
        // The window content is replaced after show, so the custom layout and the tv_1, tv_cancel
        // and tv_agree views are reached through the window rather than through the builder.
        dialog.show();
        // 返回键和点击外部不能关闭弹框
        dialog.setCancelable(false);
        Window window = dialog.getWindow();

        if (window != null) {

            window.setContentView(R.layout.dialog_intimate);
            window.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone,
            // which together with dimAmount dims the screen behind the dialog.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.5f; //调节灰色背景透明度[0-1]，默认0.5f
            window.setAttributes(layoutParams);

            TextView title, cancel, agree;
            title = window.findViewById(R.id.tv_1);
            cancel = window.findViewById(R.id.tv_cancel);
            agree = window.findViewById(R.id.tv_agree);
            cancel.setOnClickListener(v -> noAgree());
            agree.setOnClickListener(v -> enterApp());

            String clue = "        亲爱的用户，欢迎使用UVLOOK APP，我们非常重视您的隐私和个人信息的保护，为向您提供更好的服务和更优的客户体验，在您使用APP之前，请您务必认真阅读《用户服务协议》和《用户隐私政策》全部条款。\n"
                    + "        如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务！";

            // 两个协议名称变色并可点击
            title.setText(clue);
            // The span ranges 85–93 and 94–102 below are fixed character offsets into this exact
            // string, so any edit to the wording must recompute them or the green, tappable ranges
            // will cover other characters.
            SpannableStringBuilder ss = new SpannableStringBuilder();
            ss.append("        亲爱的用户，欢迎使用UVLOOK APP，我们非常重视您的隐私和个人信息的保护，为向您提供更好的服务和更优的客户体验，在您使用APP之前，请您务必认真阅读《用户服务协议》和《用户隐私政策》全部条款。\n        如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务！");

            // 用户服务协议
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://api.vendor.example//index.php?g=api&m=Page&a=allow");
                    bundle.putString("title", "用户服务协议");
                    // Passes the agreement page address and its title to OurActivity under the url
                    // and title keys.
                    ActivityTools.goNextActivity(SplashActivity.this, OurActivity.class, bundle);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // 此处控制颜色
                    ds.setColor(getResources().getColor(R.color.colorGreen));
                    ds.setUnderlineText(false);
                }
            }, 85, 93, 0);
            // 用户隐私协议
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://api.vendor.example//index.php?g=api&m=Page&a=conceal");
                    bundle.putString("title", "用户隐私政策");
                    ActivityTools.goNextActivity(SplashActivity.this, OurActivity.class, bundle);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // 此处控制颜色
                    ds.setColor(getResources().getColor(R.color.colorGreen));
                    ds.setUnderlineText(false);
                }
            }, 94, 102, 0);

            // Without LinkMovementMethod the TextView would not deliver taps to the
            // ClickableSpans.
            title.setMovementMethod(LinkMovementMethod.getInstance());
            // Replaces the plain text set just above with the spanned version.
            title.setText(ss, TextView.BufferType.SPANNABLE); //设置文本SpannableStringBuilder

        }
    }

    /**
     * 点击不同意后弹出的提示框
     */
    public void startAlertDiaLog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示信息");
        builder.setMessage("请注意，如果不同意用户隐私政策和用户服务协议中的相关内容，UVLOOK APP中的部分功能可能无法使用。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continues to MainActivity without calling saveFirstEnterAPP, so the consent
                // dialog appears again on the next launch.
                SplashActivity.this.initMainActivity();
            }
        });
        builder.create();
        builder.show();
    }

    // 同意并进入APP按钮的监听事件
    private void enterApp() {
        // cancel works here because setCancelable(false) only blocks the back key and outside
        // touches, not programmatic dismissal.
        dialog.cancel();
        saveFirstEnterAPP();
        initMainActivity();
    }

    private void noAgree() {
        dialog.cancel();
        startAlertDiaLog();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            // Dismissing here keeps the dialog window from outliving the activity, for example
            // when the screen is destroyed while the prompt is still showing.
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void startMainActivity() {
        int choose = (int) ShareUtilss.getParam(this, "setManage", 1);
        Resources resources = this.getResources(); //获得res资源对象
        Configuration config = resources.getConfiguration(); //获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics(); //获得屏幕参数：主要是分辨率，像素等。
        // Stored values 0 or 1 (1 is also the default when nothing is saved) select Chinese, 3
        // selects English, and any other value leaves the current locale unchanged.
        if (choose == 1 || choose == 0) {
            config.locale = Locale.CHINESE;
        } else if (choose == 3) {
            config.locale = Locale.ENGLISH;
        }
        // Applies the chosen locale to this app's Resources before MainActivity is started.
        resources.updateConfiguration(config, dm);
        this.startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        this.finish();
    }

    public static void reStart(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TASK combined with NEW_TASK discards the existing task so MainActivity becomes its
        // only screen, and NEW_TASK also lets a non-activity Context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
