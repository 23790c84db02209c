/*
 * Robolectric tests for the consent dialog, terms page, settings, update offer, logout and account
 * deletion, and feedback screens. Each test runs after TestHost starts its backend and is followed
 * by TestHost.settle. They drive views by id, read dialogs and toasts through Robolectric shadows,
 * and check stored preferences through ShareUtils and ShareUtilss.
 */
package com.talbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.android.activity.SplashActivity;
import com.talbevel.android.activity.home.FeedBackActivity;
import com.talbevel.android.activity.home.MainActivity;
import com.talbevel.android.activity.home.OurActivity;
import com.talbevel.android.activity.home.SettingActivity;
import com.talbevel.android.base.BaseEntity;
import com.talbevel.android.http.API;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.ShareUtilss;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        TestHost.startBackend();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void consentLinksOpenTheTermsAndDisagreeGoesOnWithoutStoring() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_1);
        // The consent text holds clickable spans, and index 1 is the one checked here as the
        // privacy-policy link.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(text);
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(OurActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("用户隐私政策", privacy.getStringExtra("title"));
        assertTrue(privacy.getStringExtra("url").endsWith("a=conceal"));

        // Declining brings up a second AlertDialog whose positive button continues into the app.
        dialog.findViewById(R.id.tv_cancel).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> true);
        // After the notice is accepted, the splash's next started activity is MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Reading with default 1 and getting 1 back shows that no other value was stored for
        // firstOpenApp.
        assertEquals(1, ShareUtilss.getParam(splash, Constant.firstOpenApp, 1));
    }

    @Test
    public void termsPageWalksBackThroughItsHistory() {
        // The double slash in the URL is kept as given, and the assertion below shows OurActivity
        // loads it unchanged.
        Intent intent = new Intent().putExtra("url", "http://service.example//index.php?g=api&m=Page&a=allow").putExtra("title", "用户协议");
        OurActivity our = Robolectric.buildActivity(OurActivity.class, intent).setup().get();
        WebView web = our.findViewById(R.id.our_web);
        assertEquals("用户协议", ((TextView) our.findViewById(R.id.our_title)).getText().toString());
        assertEquals("http://service.example//index.php?g=api&m=Page&a=allow", shadowOf(web).getLastLoadedUrl());
        // The shadow WebView keeps no history of its own, so an entry is pushed after each load to
        // make canGoBack true.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://service.example/index.php?g=api&m=Page&a=conceal");
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        assertTrue(web.canGoBack());
        // With history present, back navigates inside the WebView and leaves the activity open;
        // only the close button finishes it.
        our.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(our.isFinishing());
        our.findViewById(R.id.set_close).performClick();
        assertTrue(our.isFinishing());

        // setManage 3 is the value the English button stores in the settings test; with it and no
        // url extra, OurActivity loads the page ending in a=about_en.
        ShareUtilss.setParam(our, "setManage", 3);
        OurActivity about = Robolectric.buildActivity(OurActivity.class).setup().get();
        assertTrue(shadowOf((WebView) about.findViewById(R.id.our_web)).getLastLoadedUrl().endsWith("a=about_en"));
    }

    @Test
    public void settingsSwitchLanguageAndReminder() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.setting_level)).getText().toString());
        // No uid is stored in this test, and the logout row stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.set_outLogin).getVisibility());
        ImageView reminder = settings.findViewById(R.id.set_icon);
        assertEquals(R.drawable.kai, shadowOf(reminder.getDrawable()).getCreatedFromResId());
        TestHost.tap(reminder);
        assertEquals(R.drawable.guan, shadowOf(reminder.getDrawable()).getCreatedFromResId());
        // The reminder toggle swaps the icon and also stores checkReminder as false.
        assertEquals(false, ShareUtilss.getParam(settings, Constant.checkReminder, true));

        TestHost.tap(settings.findViewById(R.id.set_us));
        assertEquals(OurActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Choosing English stores setManage 3 and restarts the app at SplashActivity.
        settings.findViewById(R.id.wen_english).performClick();
        assertEquals(3, ShareUtilss.getParam(settings, "setManage", 1));
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // With firstOpenApp set to 0, the intent the splash starts next is used to build
        // MainActivity, and with English stored its first tab reads Home.
        ShareUtilss.setParam(settings, Constant.firstOpenApp, 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals("Home", ((TextView) main.findViewById(R.id.one_text1)).getText().toString());
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        // Writes a version record under target/backend with version 2, is_up 0 and a download URL,
        // and the test then expects the app to offer it as an update.
        File record = new File("target/backend/version.properties");
        record.getParentFile().mkdirs();
        Files.write(record.toPath(), ("name=UVLOOK\nversion=2\nversion_code=1.1\nis_up=0\n"
                + "downurl=https://app.vendor.example/apk/uvlook.apk\ncontent=new\n").getBytes());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The home tab's location dialog may come up too; the offer is the one with 立即升级.
            AlertDialog[] offer = new AlertDialog[1];
            // Polls the shown dialogs until one has 立即升级 on its positive button.
            assertTrue(TestHost.waitFor(() -> {
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof AlertDialog && "立即升级".contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText())) offer[0] = (AlertDialog) d;
                }
                return offer[0] != null;
            }));
            offer[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestHost.waitFor(() -> true);
            // Accepting the offer shows the updating toast.
            assertEquals(main.getString(R.string.updating), ShadowToast.getTextOfLatestToast());
            File apk = new File(main.getExternalCacheDir(), "优彩.apk");
            // The install screen opens once the whole APK is in.
            Intent[] install = new Intent[1];
            assertTrue(TestHost.waitFor(() -> {
                for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
                    if (Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
                }
                return install[0] != null;
            }));
            // The APK lands in the external cache directory, and the install intent carries the
            // package-archive MIME type.
            assertTrue(apk.length() > 0);
            assertEquals("application/vnd.android.package-archive", install[0].getType());

            // Clearing the shown dialogs means the check below can only pass on a dialog opened by
            // the settings version row.
            ShadowDialog.reset();
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            TestHost.tap(settings.findViewById(R.id.setting_level_layout));
            assertTrue(TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        } finally {
            // The record is deleted even when the test fails, so other tests never see a newer
            // version.
            record.delete();
        }
    }

    @Test
    public void logoutAndDeleteAccount() {
        // TestHost.login returns the uid of an account for that phone number, which is stored the
        // same way the app stores a signed-in user.
        String uid = TestHost.login("13900000004");
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "uid", uid);
        // MainActivity is created first so the test can check that logout finishes it too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestHost.tap(settings.findViewById(R.id.set_outLogin));
        // Logout clears uid, finishes both screens and starts a fresh MainActivity.
        assertEquals("", ShareUtils.getParam(settings, "uid", ""));
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The uid is stored again to sign back in before the account is deleted.
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "uid", uid);
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestHost.tap(again.findViewById(R.id.set_logoff));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> true);
        assertEquals("", ShareUtils.getParam(again, "uid", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // After deletion, the backend answers a user-info request for the old uid with 用户不存在.
        Message info = TestHost.call(m -> API.getUserInfo(m, uid));
        assertEquals("用户不存在", ((BaseEntity) info.obj).desc);
    }

    @Test
    public void feedback() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText suggestion = feedback.findViewById(R.id.fee_back_edit);
        EditText contact = feedback.findViewById(R.id.feedback_contact);
        View submit = feedback.findViewById(R.id.feedback_submit);
        // The checks run in order, empty suggestion first, then empty contact, then missing login,
        // and each tap stops at the first check that fails.
        TestHost.tap(submit);
        assertEquals(feedback.getString(R.string.null_suggestion), ShadowToast.getTextOfLatestToast());
        suggestion.setText("希望增加更多城市");
        TestHost.tap(submit);
        assertEquals(feedback.getString(R.string.null_phone), ShadowToast.getTextOfLatestToast());
        contact.setText("13900000005");
        TestHost.tap(submit);
        assertEquals("请先登录后再提交", ShadowToast.getTextOfLatestToast());

        // Once signed in, the submission succeeds and both fields are cleared.
        ShareUtils.setParam(feedback, "uid", TestHost.login("13900000005"));
        TestHost.tap(submit);
        assertTrue(TestHost.waitFor(() -> feedback.getString(R.string.submitSuccess).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", suggestion.getText().toString());
        assertEquals("", contact.getText().toString());
    }
}
