/*
 * Exercises the study screens against a local backend started before each test: the course tab,
 * topic search, the course player and a topic detail page. Each test checks the exact URL a
 * WebView loaded, that outside links go to the browser, and what the page's "android" JavaScript
 * bridge starts. Server steps log in through TestHost.login, store the uid through ShareUtils and
 * poll with TestHost.waitFor until asynchronous replies land. Sharing needs WeChat.install first,
 * so that the SDK has a package to hand the request to.
 */
package com.talbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talbevel.android.activity.LoginActivity;
import com.talbevel.android.activity.SplashActivity;
import com.talbevel.android.activity.home.MainActivity;
import com.talbevel.android.activity.study.SelectWebActivity;
import com.talbevel.android.activity.study.VideoActivity;
import com.talbevel.android.activity.study.WebDetailActivity;
import com.talbevel.android.fragment.study.ThreeFragment;
import com.talbevel.android.hweb.JavaScriptinterface;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.ShareUtilss;
import com.talbevel.android.view.flowlayout.TagFlowLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    @Before
    public void setUp() {
        // Starts the backend on port 80 before each test so the app's HTTP calls get answers; a
        // startup failure aborts the test.
        TestHost.startBackend();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /**
     * The shadow records every loadUrl, including javascript: URLs, which is how the comment test
     * sees the script call.
     */
    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * A link in the page to another site opens in the browser; the WebView, which scripts can use
     * to call the app, stays on its page.
     */
    private static void outsideLinkGoesToTheBrowser(android.app.Activity activity, WebView web) {
        // The page is recorded first so the equality check after the link shows the WebView did
        // not navigate.
        String page = loaded(web);
        // A true result means the client handled the URL itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/page"));
        assertEquals(page, loaded(web));
        // getNextStartedActivity consumes the intent, so later checks in the same test see only
        // activities started after this one.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://outside.example/page", browser.getDataString());
    }

    @Test
    public void lessonsPageOpensACourseOrTheLogin() {
        // These values are written before the splash runs so it reads them on start; firstOpenApp
        // 0 skips the consent dialog.
        ShareUtilss.setParam(RuntimeEnvironment.getApplication(), "setManage", 3);
        ShareUtilss.setParam(RuntimeEnvironment.getApplication(), Constant.firstOpenApp, 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's started intent is reused so MainActivity gets the extras a real launch
        // would pass.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.main_group).findViewById(R.id.one_layout2).performClick();
        TestHost.waitFor(() -> true);
        // study stays null if the tab's fragment was never added, and the getView call below would
        // then throw.
        ThreeFragment study = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThreeFragment) study = (ThreeFragment) f;
        }
        WebView web = study.getView().findViewById(R.id.three_web);
        // userid is empty because no uid has been stored in this test.
        assertEquals("http://app.courses.example/web_ycmj/index.html?userid=&language=2", loaded(web));
        outsideLinkGoesToTheBrowser(main, web);

        // Calling the bridge object directly acts as the page's script would; the test expects
        // showToast with a course id to start VideoActivity with the detail URL and a title, not
        // to show a toast.
        JavaScriptinterface page = (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
        page.showToast("12");
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("http://app.courses.example/web_ycmj/detail.html?courseid=12&userid=", course.getStringExtra("url"));
        assertEquals("Sun class", course.getStringExtra("title"));
        // A second passes on the looper clock before the next bridge call, as between two user
        // actions.
        TestHost.later(java.time.Duration.ofSeconds(1));
        page.intentLogin();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topicsFromTheServerOpenTheirPages() {
        // login runs the real code and login requests and returns the server's id, which the topic
        // URLs must carry.
        String uid = TestHost.login("13900000008");
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "uid", uid);
        SelectWebActivity topics = Robolectric.buildActivity(SelectWebActivity.class).setup().get();
        TagFlowLayout hot = topics.findViewById(R.id.select_flow_layout);
        // The hot topics arrive asynchronously from the server, and the backend is expected to
        // return five.
        assertTrue(TestHost.waitFor(() -> hot.getChildCount() == 5));
        TextView first = hot.getChildAt(0).findViewById(R.id.hot_text);
        assertEquals("#防晒霜怎么选", first.getText().toString());
        first.performClick();
        WebView web = topics.findViewById(R.id.select_web);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The topic name goes through Uri.encode, so its characters appear as percent escapes, and
        // the leading # shown on the tag is not part of it.
        assertEquals("http://app.sunclass.example/web_ycmj/index.html?userid=" + uid + "&name=" + Uri.encode("防晒霜怎么选") + "&id=1&language=1", loaded(web));
        outsideLinkGoesToTheBrowser(topics, web);

        EditText search = topics.findViewById(R.id.select_edit);
        search.setText("美白");
        // IME_ACTION_SEND acts as the keyboard's send key; the search URL carries keyword in place
        // of name and id.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("http://app.sunclass.example/web_ycmj/index.html?userid=" + uid + "&keyword=" + Uri.encode("美白") + "&language=1", loaded(web));
        topics.findViewById(R.id.select_cancle).performClick();
        assertTrue(topics.isFinishing());
    }

    @Test
    public void courseGoesFullScreenTakesCommentsAndShares() throws Exception {
        // The share path below checks for an installed WeChat package, so it must exist before the
        // course screen is built.
        WeChat.install();
        Intent intent = new Intent().putExtra("url", "http://app.courses.example/web_ycmj/detail.html?courseid=12&userid=")
                .putExtra("title", "防晒课堂");
        VideoActivity course = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        WebView web = course.findViewById(R.id.mWebView);
        // VideoActivity appends &language=1 to the url extra it was given.
        assertEquals("http://app.courses.example/web_ycmj/detail.html?courseid=12&userid=&language=1", loaded(web));
        outsideLinkGoesToTheBrowser(course, web);

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Handing the chrome client a custom view is what a video's full-screen request does; the
        // empty callback is enough because the test never leaves through it.
        chrome.onShowCustomView(new View(course), () -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, course.getRequestedOrientation());
        assertEquals(View.GONE, course.findViewById(R.id.titleLayout).getVisibility());
        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, course.getRequestedOrientation());

        // Without a stored uid, the post button opens the login screen instead of posting.
        TestHost.tap(course.findViewById(R.id.editPost));
        assertEquals(LoginActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
        ShareUtils.setParam(course, "uid", "1");
        TestHost.tap(course.findViewById(R.id.editPost));
        // With a uid but an empty field, the post is refused with a toast.
        assertEquals("评论不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) course.findViewById(R.id.webEdit)).setText("涂了'两层'");
        // The text holds single quotes on purpose, to check how they are passed into the script.
        TestHost.tap(course.findViewById(R.id.editPost));
        // Each single quote is escaped with a backslash before the text goes into the javascript:
        // URL, so the argument stays one string literal.
        assertEquals("javascript:appSendComment('涂了\\'两层\\'')", loaded(web));

        Object page = shadowOf(web).getJavascriptInterface("android");
        // The page calls the bridge on a thread of its own.
        Thread bridge = new Thread(() -> org.robolectric.util.ReflectionHelpers.callInstanceMethod(page, "share",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "http://app.courses.example/web_ycmj/detail.html?courseid=12")));
        // Joining the thread ensures share has returned; the waitFor that follows idles the main
        // looper once so anything share posted there runs before the popup is read.
        bridge.start();
        bridge.join();
        TestHost.waitFor(() -> true);
        // share_wx chooses sending to a chat, which the scene check below confirms.
        TestHost.popup().getContentView().findViewById(R.id.share_wx).performClick();
        // A one-element array lets the lambda keep the bundle it found, since a lambda cannot
        // assign a local variable.
        Bundle[] request = new Bundle[1];
        // nextRequest consumes started intents until one targets WeChat's package, so the poll
        // retries until the SDK has handed the request over.
        assertTrue(TestHost.waitFor(() -> (request[0] = WeChat.nextRequest()) != null));
        // The Req constructor reads the request fields back out of the bundle the SDK wrote.
        SendMessageToWX.Req req = new SendMessageToWX.Req(request[0]);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://app.courses.example/web_ycmj/detail.html?courseid=12", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("晴空防晒教室", req.message.title);
        assertEquals("和我一起关注更多防晒知识吧！", req.message.description);
        assertTrue(req.message.thumbData.length > 0);

        // set_close ends the course screen.
        course.findViewById(R.id.set_close).performClick();
        assertTrue(course.isFinishing());
    }

    @Test
    public void followingATopicShowsInMyTopics() {
        String uid = TestHost.login("13900000009");
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "uid", uid);
        // isFollow false starts the page unfollowed, so the label reads 关注 until the server
        // confirms a follow.
        Intent intent = new Intent().putExtra("followId", "3").putExtra("followName", "儿童防晒").putExtra("isFollow", false);
        WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        assertEquals("http://app.host.example/web_ycmj/index.html?userid=" + uid + "&name=" + Uri.encode("儿童防晒") + "&id=3&language=1",
                loaded(detail.findViewById(R.id.mWebView)));
        outsideLinkGoesToTheBrowser(detail, detail.findViewById(R.id.mWebView));
        TextView label = detail.findViewById(R.id.set_follow_text);
        assertEquals("关注", label.getText().toString());
        TestHost.tap(detail.findViewById(R.id.set_follow));
        // The label changes only after the follow request answers, hence the poll.
        assertTrue(TestHost.waitFor(() -> "已关注".equals(label.getText().toString())));

        // A fresh SelectWebActivity asks the server for the user's followed topics, so the follow
        // made above must show there.
        SelectWebActivity topics = Robolectric.buildActivity(SelectWebActivity.class).setup().get();
        TagFlowLayout mine = topics.findViewById(R.id.select_follow_layout);
        assertTrue(TestHost.waitFor(() -> mine.getChildCount() == 1));
        assertEquals("#儿童防晒", ((TextView) mine.getChildAt(0).findViewById(R.id.hot_text)).getText().toString());

        // Tapping the same button again on the detail page unfollows.
        TestHost.tap(detail.findViewById(R.id.set_follow));
        assertTrue(TestHost.waitFor(() -> "关注".equals(label.getText().toString())));
        SelectWebActivity again = Robolectric.buildActivity(SelectWebActivity.class).setup().get();
        TagFlowLayout none = again.findViewById(R.id.select_follow_layout);
        TagFlowLayout hot = again.findViewById(R.id.select_flow_layout);
        // Waiting for the hot topics first gives the screen's requests time to answer, so an empty
        // followed list is less likely to be a reply still on its way.
        assertTrue(TestHost.waitFor(() -> hot.getChildCount() == 5));
        assertEquals(0, none.getChildCount());
    }
}
