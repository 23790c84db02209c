/*
 * Drives MainActivity's home screen end to end under Robolectric against the TestHost backend. It
 * covers the place and UV curve, the protection icons, location errors, the sun-time countdown and
 * its reminder service, the photo page, city search, tips and guide, and sharing. Tests that need
 * the home screen call openHome first, which fixes the clock, time zone and GPS position and fills
 * controller, main and home. The view, text and draw helpers read from home's view, so they only
 * work after that call. minutesInTheSun rebuilds the expected countdown from the chart's own
 * points, and assertCountdown checks it against Constant.minuteStr and the four countdown labels.
 */
package com.talbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.talbevel.android.activity.home.HistoryActivity;
import com.talbevel.android.activity.home.InfoSetActivity;
import com.talbevel.android.activity.home.MainActivity;
import com.talbevel.android.activity.home.SelectSkyActivity;
import com.talbevel.android.chart.Entry;
import com.talbevel.android.chart.LineChart;
import com.talbevel.android.fragment.home.OneFragment;
import com.talbevel.android.service.HandlerService;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.ShareUtilss;
import com.talbevel.android.view.GuideView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Held so tests can pause, stop, restart and recreate the activity around the screens they
     * open from it.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The OneFragment found among main's fragments by openHome; every view lookup in this class
     * goes through its view.
     */
    private OneFragment home;

    @Before
    public void setUp() {
        // Every test talks to the TestHost backend, so it is started before each one.
        TestHost.startBackend();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /**
     * The phone is at lat/lng, in the zone, at the local time today; location is allowed.
     */
    private void openHome(double lat, double lng, String zone, int hour, int minute) {
        // The default zone is set before the activity starts, so code that reads it agrees with
        // the clock. ZoneId turns today's local hour and minute into the epoch millis given to
        // SystemClock: 10:00 in Asia/Shanghai becomes 02:00 UTC of the same day.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        ZoneId zoneId = ZoneId.of(zone);
        SystemClock.setCurrentTimeMillis(LocalDate.now(zoneId).atTime(hour, minute).atZone(zoneId).toInstant().toEpochMilli());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // If no OneFragment is attached, home stays null and the first view lookup fails with a
        // NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OneFragment) home = (OneFragment) f;
        }
        LineChart chart = view(R.id.chart1);
        // The GPS position is fed again on every poll, with 200 ms of clock between polls, until
        // the curve has entries; the assertion fails if waitFor gives up first.
        assertTrue(TestHost.waitFor(() -> {
            TestHost.gps(lat, lng);
            TestHost.later(java.time.Duration.ofMillis(200));
            return !chart.getEntries().isEmpty();
        }));
        // The chart is drawn once so the later touches and marker checks work on a rendered chart.
        draw(chart);
    }

    private static void draw(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been measured
        // still gets a 1×1 canvas.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Unchecked cast: the caller's target type decides T, so asking for the wrong type shows
        // up as a ClassCastException at the assignment.
        return (T) home.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int resId(ImageView image) {
        // Robolectric records which resource a drawable was created from, so icons are compared by
        // resource id rather than by pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Minutes from the point of now until the weighted UV, taken minute by minute between the
     * points, reaches the code (each total kept to three decimals).
     */
    private static int minutesInTheSun(List<Entry> points, int code, double weight) {
        // Each segment between two points is split into ten one-minute steps. With weight 1.1, a
        // segment from 2.0 to 3.0 has step 0.1, so its first minute adds 2.1 × 1.1 = 2.31 and its
        // tenth adds 3.0 × 1.1 = 3.3.
        BigDecimal total = BigDecimal.ZERO;
        int minutes = 0;
        // The code check sits only in the outer loop, so the segment in which the total crosses
        // code is still walked to its end; the inner test keeps minutes from growing after that.
        // intValue truncates, so a total of 165.9 against code 166 still counts as below.
        for (int i = Constant.startIndex; i < Constant.mtindex && total.intValue() < code; i++) {
            double from = points.get(i).getVal(), to = points.get(i + 1).getVal();
            // The step is the absolute gap divided by ten and rounded half up to three places; the
            // direction is applied in the inner loop.
            double step = new BigDecimal(Math.abs(to - from) / 10).setScale(3, RoundingMode.HALF_UP).doubleValue();
            for (int j = 1; j <= 10; j++) {
                // Rising segments climb from from toward to, and falling ones descend; because the
                // step is rounded, the tenth value can differ slightly from to.
                double uv = to > from ? from + j * step : from - j * step;
                total = new BigDecimal(total.doubleValue() + uv * weight).setScale(3, RoundingMode.HALF_UP);
                if (total.doubleValue() < code) minutes++;
            }
        }
        return minutes;
    }

    /**
     * The countdown is these minutes and shows them as hours and minutes.
     */
    private void assertCountdown(int minutes) {
        assertEquals(minutes, Constant.minuteStr);
        // Hours and minutes are shown unpadded, except that zero becomes "00". 75 minutes reads 1,
        // hour, 15, minute; 60 reads 1, hour, 00, minute; 5 reads 00, hour, 5, minute.
        assertEquals(String.format("%s%s%s%s", minutes / 60 == 0 ? "00" : minutes / 60, main.getString(R.string.hour),
                minutes % 60 == 0 ? "00" : minutes % 60, main.getString(R.string.fenz)),
                text(R.id.yester_hour) + text(R.id.yester_hours) + text(R.id.yester_min) + text(R.id.yester_mins));
    }

    private Intent startedService(Class<?> service) {
        // Each getNextStartedService call removes that intent from Robolectric's queue. The search
        // therefore consumes every intent up to the match, and a later call sees only services
        // started afterwards; null means none matched.
        for (Intent i = shadowOf(main).getNextStartedService(); i != null; i = shadowOf(main).getNextStartedService()) {
            if (service.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private static void touch(View view, int action, float x) {
        // The event is placed at the view's vertical middle with down time 0; only x and the
        // action vary between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void weatherCurveAndProtectionForThePlace() {
        // 20:00 local time in the chosen zone; the place label and the curve come from the
        // backend's answer for this position.
        openHome(-2.5337, 140.7181, "Asia/Jayapura", 20, 0);
        assertEquals("巴布亚 查亚普拉", text(R.id.yester_weizhi));
        assertTrue(text(R.id.yester_wendu).endsWith("℃"));

        LineChart chart = view(R.id.chart1);
        List<Entry> points = chart.getEntries();
        List<String> labels = chart.getXLabels();
        // Labels have the form "day,HH:mm". The sunrise marker is on index 0 and the sunset marker
        // on mtindex − 1, and the last point belongs to the next day.
        assertTrue(labels.get(0).startsWith("今天,") && labels.get(0).endsWith("(日出)"));
        assertTrue(labels.get(Constant.mtindex - 1).endsWith("(日落)"));
        assertTrue(labels.get(points.size() - 1).startsWith("明天,"));
        double peak = 0;
        int nowIndex = 0;
        for (int i = 0; i < Constant.mtindex; i++) {
            peak = Math.max(peak, points.get(i).getVal());
            // The string comparison relies on zero-padded HH:mm; nowIndex ends at the last point
            // before 07:00.
            if (labels.get(i).split(",")[1].compareTo("07:00") < 0) nowIndex = i;
        }
        // Double.toString keeps the shortest decimal form, so a peak of 7.2 stays 7.2. new
        // BigDecimal(7.2) would carry binary digits past the first place and round up to 7.3. A
        // real extra digit still rounds up: 7.21 gives 7.3.
        String high = new BigDecimal(Double.toString(peak)).setScale(1, RoundingMode.UP).toPlainString();
        assertEquals("最高:" + high, text(R.id.high_left));
        assertTrue(nowIndex > 0);
        // The chart must open scrolled left by nowIndex point widths, which puts that point at the
        // left edge.
        assertEquals(-nowIndex * LineChart.POINT_WIDTH, chart.getOffsetX());
        assertEquals("今天", text(R.id.viewText));

        // A tap at half a point width hits the first visible point, which after the scroll is
        // nowIndex. The marker must show that point's value, rounded up to one place like the
        // peak.
        touch(chart, MotionEvent.ACTION_DOWN, LineChart.POINT_WIDTH / 2f);
        touch(chart, MotionEvent.ACTION_UP, LineChart.POINT_WIDTH / 2f);
        draw(chart);
        TextView marker = chart.getMarkerView().findViewById(R.id.marker_value);
        assertEquals(new BigDecimal(Double.toString(points.get(nowIndex).getVal())).setScale(1, RoundingMode.UP).toPlainString(), marker.getText().toString());

        // A drag from x 300 leftward by the width of the points from nowIndex to sunset moves the
        // view past sunset, and the day header then switches to the next day's text.
        touch(chart, MotionEvent.ACTION_DOWN, 300);
        touch(chart, MotionEvent.ACTION_MOVE, 0);
        touch(chart, MotionEvent.ACTION_MOVE, 300 - (Constant.mtindex - nowIndex) * LineChart.POINT_WIDTH);
        touch(chart, MotionEvent.ACTION_UP, 300 - (Constant.mtindex - nowIndex) * LineChart.POINT_WIDTH);
        assertEquals("明天", text(R.id.viewText));

        RecyclerView protect = view(R.id.home_protect_list);
        int[][] icons = {{R.mipmap.icon1, R.mipmap.icon11}, {R.mipmap.icon2, R.mipmap.icon22}, {R.mipmap.icon3, R.mipmap.icon33},
                {R.mipmap.icon4, R.mipmap.icon44}, {R.mipmap.icon5, R.mipmap.icon55}, {R.mipmap.icon6, R.mipmap.icon66}, {R.mipmap.icon7, R.mipmap.icon77}};
        // Each of the first six items is lit when the rounded peak is strictly above its limit,
        // and the seventh only at 8 or more. With a peak of 3.5, items 0 and 1 light, while item 2
        // stays off because 3.5 is not above 3.5.
        double[] limits = {2.2, 3, 3.5, 4, 5, 6};
        double max = Double.parseDouble(high);
        for (int i = 0; i < 7; i++) {
            boolean on = i < 6 ? max > limits[i] : max >= 8;
            assertEquals(icons[i][on ? 1 : 0], resId(protect.getChildAt(i).findViewById(R.id.protectIcon)));
        }
        // The help button opens a popup whose image is checked by resource id.
        TestHost.tap(view(R.id.home_protect_wen));
        assertEquals(R.mipmap.china_img, resId(TestHost.popup().getContentView().findViewById(R.id.speekImg)));
    }

    @Test
    public void locationPermissionAndLocationErrors() {
        // This second activity is built without the location grant. waitFor(() -> true) only lets
        // queued work run before the permission request is answered with a refusal.
        MainActivity noPermission = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(() -> true);
        assertTrue(TestHost.answerPermissions(noPermission, false));
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("缺少权限", shadowOf(denied).getTitle().toString());

        openHome(23.1291, 113.2644, "Asia/Shanghai", 10, 0);
        AMapLocation gpsOff = new AMapLocation("gps");
        // The listener is called directly. Code 12 must bring up the dialog asking to open
        // location permission, and its neutral button must close it; code 4 must only show the
        // network-error toast.
        gpsOff.setErrorCode(12);
        home.mLocationListener.onLocationChanged(gpsOff);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请打开应用定位权限", shadowOf(settings).getTitle().toString());
        settings.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(TestHost.waitFor(() -> !settings.isShowing()));

        AMapLocation offline = new AMapLocation("gps");
        offline.setErrorCode(4);
        home.mLocationListener.onLocationChanged(offline);
        assertEquals(main.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeInTheSunFollowsTheCodeAndTheScene() {
        // With code 0 saved, the countdown label shows the not-set text instead of a time.
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "code", 0);
        openHome(23.1291, 113.2644, "Asia/Shanghai", 10, 0);
        assertEquals(main.getString(R.string.nosetting), text(R.id.yester_hour));

        ShareUtils.setParam(main, "code", 166);
        openHome(23.1291, 113.2644, "Asia/Shanghai", 10, 0);
        List<Entry> points = ((LineChart) view(R.id.chart1)).getEntries();
        // 1.1 is the weight assumed for the scene in effect before any scene is picked; the
        // expected minutes are rebuilt from the same points the chart shows.
        assertCountdown(minutesInTheSun(points, 166, 1.1));

        View run = view(R.id.home_run_layout);
        run.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        run.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The scene list lives in a popup that may appear only after queued work runs, so the test
        // waits for it before reading its rows.
        TestHost.waitFor(() -> TestHost.popup() != null && TestHost.popup().isShowing());
        RecyclerView scenes = TestHost.popup().getContentView().findViewById(R.id.pop_run_list);
        scenes.getChildAt(0).performClick();
        // Picking the first scene must store position 0 and swap both home icons. The default of 2
        // shows that the value was really written.
        assertEquals(0, ShareUtils.getParam(main, "position", 2));
        assertEquals(R.mipmap.home1, resId(view(R.id.home_run_icon)));
        assertEquals(R.mipmap.jiaju, resId(view(R.id.bgIcon)));
        // At home (weight 0.2) the morning's UV in Guangzhou reaches the code before sunset all year.
        assertCountdown(minutesInTheSun(points, 166, 0.2));
    }

    @Test
    public void sunscreenRecordStartsTheCountdownAndTheReminder() {
        // A small code of 10 keeps the countdown short, so the test can later run the clock to its
        // end.
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "code", 10);
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "title", "健康");
        openHome(23.1291, 113.2644, "Asia/Shanghai", 10, 0);
        TestHost.tap(view(R.id.yester_fs_icon));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(View.GONE, main.findViewById(R.id.main_group).getVisibility());
        // Main is paused and stopped while HistoryActivity covers it, and restarted after it
        // closes, so main's resume path has to pick up the new record.
        controller.pause().stop();
        org.robolectric.android.controller.ActivityController<HistoryActivity> historyController = Robolectric.buildActivity(HistoryActivity.class, open).setup();
        HistoryActivity history = historyController.get();
        RecyclerView spf = history.findViewById(R.id.home_spf);
        // Third SPF option, then the waterNo choice, then submit; the saved row must read SPF30
        // with the proofno text.
        spf.getChildAt(2).performClick();
        history.findViewById(R.id.waterNo).performClick();
        history.findViewById(R.id.homeSubmit).performClick();
        assertEquals(history.getString(R.string.shiyong), ShadowToast.getTextOfLatestToast());
        assertEquals(history.getString(R.string.daojishi), text(R.id.code_type));
        RecyclerView rows = history.findViewById(R.id.homeHistory);
        TestHost.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("SPF30", ((TextView) rows.getChildAt(0).findViewById(R.id.waterTitle)).getText().toString());
        assertEquals(history.getString(R.string.proofno), ((TextView) rows.getChildAt(0).findViewById(R.id.waterMsg)).getText().toString());

        history.findViewById(R.id.pop_close).performClick();
        historyController.pause().stop().destroy();
        controller.restart().start().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_group).getVisibility());
        assertEquals("SPF30", text(R.id.yester_fs_text));
        Intent started = startedService(HandlerService.class);
        // Constant.minuteStr is the shared count that HandlerService lowers. Its value is saved
        // here and written back below, so the timing can be checked a second time.
        int minutes = Constant.minuteStr;
        assertTrue(minutes > 1);
        // The two service runs use the intent main started. They check how the count moves when
        // the service is only created and destroyed, and when it is given a start command.
        Robolectric.buildService(HandlerService.class, started).create().destroy();
        TestHost.later(java.time.Duration.ofMinutes(2));
        assertEquals(minutes - 1, Constant.minuteStr);
        Constant.minuteStr = minutes;
        Robolectric.buildService(HandlerService.class, started).create().startCommand(0, 1);
        TestHost.later(java.time.Duration.ofMinutes(1));
        assertEquals(minutes - 2, Constant.minuteStr);
        // Running the clock for the whole remaining count ends the countdown: the service stops,
        // notification id 2 carries a full-screen intent, and the sunscreen label goes back to its
        // default text.
        TestHost.later(java.time.Duration.ofMinutes(minutes));
        assertEquals(HandlerService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(2).fullScreenIntent);
        assertEquals(main.getString(R.string.fangshai), text(R.id.yester_fs_text));

        history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        RecyclerView again = history.findViewById(R.id.homeHistory);
        TestHost.waitFor(() -> again.getChildCount() == 1);
        // Marking the record changes its status text. A new service run is then started, so that
        // reset has a running countdown to cut to one minute, after which the service stops.
        again.getChildAt(0).findViewById(R.id.waterMake).performClick();
        TestHost.waitFor(() -> true);
        assertEquals(history.getString(R.string.shiyongz), ((TextView) again.getChildAt(0).findViewById(R.id.waterType)).getText().toString());
        Robolectric.buildService(HandlerService.class, startedService(HandlerService.class)).create().startCommand(0, 1);
        history.findViewById(R.id.homeReset).performClick();
        assertEquals(history.getString(R.string.chognzhi), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Constant.minuteStr);
        TestHost.later(java.time.Duration.ofMinutes(1));
        assertEquals(HandlerService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aiPhotoAsksForTheCameraAndSavesThePhoto() {
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "title", "健康");
        // External storage is mounted so the captured photo can be written.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TestHost.tap(history.findViewById(R.id.popup_ai));
        assertEquals(Manifest.permission.CAMERA, shadowOf(history).getLastRequestedPermission().requestedPermissions[0]);
        TestHost.answerPermissions(history, true);
        // The first tap asks for the camera. Two granted rounds are needed before a tap starts the
        // capture intent.
        TestHost.tap(history.findViewById(R.id.popup_ai));
        TestHost.answerPermissions(history, true);
        TestHost.tap(history.findViewById(R.id.popup_ai));
        Intent capture = shadowOf(history).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(history).receiveResult(capture, Activity.RESULT_OK, photo);
        // The saved file's name is read from the latest toast. The file is deleted, and the
        // folders above it are removed only if they are empty, because File.delete fails on a
        // non-empty folder.
        File saved = new File("/sdcard/myImage/" + ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
        saved.delete();
        saved.getParentFile().delete();
        saved.getParentFile().getParentFile().delete();
        // After saving, a popup with a web page is shown; the test only checks that some URL was
        // loaded.
        WebView page = TestHost.popup().getContentView().findViewById(R.id.pop_web);
        assertNotNull(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pickingACityShowsItsWeather() {
        openHome(23.1291, 113.2644, "Asia/Shanghai", 10, 0);
        TestHost.tap(view(R.id.one_sky));
        Intent open = shadowOf(main).getNextStartedActivity();
        controller.pause().stop();
        SelectSkyActivity select = Robolectric.buildActivity(SelectSkyActivity.class, open).setup().get();
        ((EditText) select.findViewById(R.id.sky_edit)).setText("杭");
        RecyclerView list = select.findViewById(R.id.sky_list);
        assertTrue(TestHost.waitFor(() -> list.getChildCount() == 1));
        TextView city = list.getChildAt(0).findViewById(R.id.city_name);
        assertEquals("中国,浙江,杭州", city.getText().toString());
        assertEquals(1, ((Spanned) city.getText()).getSpans(0, city.length(), ForegroundColorSpan.class).length);
        // Selecting the row finishes SelectSkyActivity. Main is then restarted, and the header
        // must show the picked city.
        list.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        controller.restart().start().resume();
        assertTrue(TestHost.waitFor(() -> "浙江 杭州".equals(text(R.id.yester_weizhi))));

        controller.recreate();
        // Recreating the activity must leave exactly one OneFragment rather than adding a second
        // one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OneFragment).count());
    }

    @Test
    public void tipsAvatarGoalAndGuide() throws Exception {
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "gender", "女");
        ShareUtils.setParam(RuntimeEnvironment.getApplication(), "title", "健康+美白");
        openHome(23.1291, 113.2644, "Asia/Shanghai", 10, 0);
        assertEquals(R.mipmap.home_avator1, resId(view(R.id.home_avator)));
        assertEquals(main.getString(R.string.jianmei), text(R.id.home_ava_text));
        RecyclerView tips = view(R.id.home_recycler);
        String[] tip = Files.readAllLines(Paths.get("stubs/host/backend/tips.tsv")).get(1 + tips.getChildAdapterPosition(tips.getChildAt(0)) % 6).split("\t");
        assertEquals(tip[1], ((TextView) tips.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        int before = tips.computeVerticalScrollOffset();
        // Two seconds of clock time must move the tip list down without any input.
        TestHost.later(java.time.Duration.ofSeconds(2));
        assertTrue(tips.computeVerticalScrollOffset() > before);

        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The guide's three steps each appear as the last child of the decor view, and each click
        // moves on to the next.
        for (int step = 0; step < 3; step++) {
            View guide = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue(guide instanceof GuideView);
            if (step == 0) {
                View avatar = view(R.id.home_avator_layout), text = ((ViewGroup) guide).getChildAt(0);
                int[] at = new int[2], textAt = new int[2];
                avatar.getLocationInWindow(at);
                text.getLocationInWindow(textAt);
                // In the first step, the guide's private hole must equal the avatar layout's
                // rectangle in window coordinates. Its first child must sit directly below the
                // avatar and end at the avatar's left edge, clamped at x 0: an avatar at x 40 with
                // a 100 px wide text puts the text at x 0.
                assertEquals(new RectF(at[0], at[1], at[0] + avatar.getWidth(), at[1] + avatar.getHeight()), ReflectionHelpers.getField(guide, "hole"));
                assertEquals(at[1] + avatar.getHeight(), textAt[1]);
                assertEquals(Math.max(0, at[0] - text.getWidth()), textAt[0]);
            }
            guide.performClick();
        }
        // Finishing the guide must store start=true through ShareUtilss and remove the overlay.
        assertEquals(true, ShareUtilss.getParam(main, "start", false));
        assertTrue(!(decor.getChildAt(decor.getChildCount() - 1) instanceof GuideView));

        TestHost.tap(view(R.id.home_avator_layout));
        assertEquals(InfoSetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // After destroy, the fragment's handler must hold no pending runList callback.
        assertTrue(!ReflectionHelpers.<android.os.Handler>getField(home, "handler").hasCallbacks(ReflectionHelpers.getField(home, "runList")));
    }

    @Test
    public void shareTodaysPeakToWeChat() {
        // WeChat.install must run before sharing so that the outgoing request can be read back
        // with nextRequest.
        WeChat.install();
        openHome(23.1291, 113.2644, "Asia/Shanghai", 10, 0);
        TestHost.tap(view(R.id.home_share));
        // Sharing asks for a permission first; the share_pyq button then sends a timeline request.
        TestHost.answerPermissions(main, true);
        TestHost.popup().getContentView().findViewById(R.id.share_pyq).performClick();
        Bundle[] request = new Bundle[1];
        // A one-element array carries the bundle out of the lambda, which may only capture
        // effectively final locals.
        assertTrue(TestHost.waitFor(() -> (request[0] = WeChat.nextRequest()) != null));
        SendMessageToWX.Req req = new SendMessageToWX.Req(request[0]);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://app.sunshade.example/" + Constant.HOME_SHARE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(main.getString(R.string.homeShare_title), req.message.title);
        // The description must begin with the peak shown on the home screen, taken from after the
        // colon of the high_left label.
        assertTrue(req.message.description.startsWith("今日最高UVI：" + text(R.id.high_left).split(":")[1]));
        assertTrue(req.message.thumbData.length > 0);
    }
}
