/*
 * Walks the app from its launcher screen as a script. Each pass lets the current screen settle,
 * dumps it, then moves on to the next started activity or, failing that, to the next tap. start
 * owns the loop and the list of taps left. windows yields the screen plus its open dialogs; show
 * draws them into one picture, and tap searches them from the top down. collect and find walk the
 * same view trees and skip anything not visible. Only the current activity and the remaining taps
 * carry over between passes.
 */
package com.talbevel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbevel.android.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start of the app, with Robolectric as the phone: creates the launcher activity, follows the
 * activities it starts, prints each screen's texts and saves a PNG of it under target/screens.
 * Taps given as -Dtaps="text1,text2" are what a user would press, one per screen that waits;
 * permission requests are granted (-Dgrant=false denies them); the GPS reports -Dgps=lat,lng
 * (Guangzhou unless told) and the phone keeps the time of -Dtz (Asia/Shanghai unless told).
 * Run with: mvn test -Dtest=AppStart [-Dtaps=同意并继续]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.startBackend();
        // Set before any screen is created, so every time the app formats comes out in that zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(System.getProperty("tz", "Asia/Shanghai")));
        // Moves the emulated clock to the host's wall time, so the app sees the present rather
        // than whatever the emulated clock held.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Splitting an empty property gives one empty string, and "a,,b" gives an empty middle;
        // removeIf drops these, so no taps means an empty list.
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("taps", "").split(",")));
        taps.removeIf(String::isEmpty);
        boolean grant = Boolean.parseBoolean(System.getProperty("grant", "true"));
        String[] gps = System.getProperty("gps", "23.1291,113.2644").split(",");
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most twelve screens; the loop also ends when a screen starts nothing and no tap is
        // left.
        for (int screen = 1; current != null && screen <= 12; screen++) {
            // Eight settling rounds per screen. Each round answers any pending permission request
            // and re-sends the GPS fix. It then waits at least 500 ms of real time and calls later
            // with one second, so timers and slow work in the app get a chance to run.
            for (int second = 0; second < 8; second++) {
                TestHost.gps(Double.parseDouble(gps[0]), Double.parseDouble(gps[1]));
                if (TestHost.answerPermissions(current, grant)) System.out.println("permissions " + (grant ? "granted" : "denied"));
                long until = System.currentTimeMillis() + 500;
                TestHost.waitFor(() -> System.currentTimeMillis() > until);
                TestHost.later(java.time.Duration.ofSeconds(1));
            }
            // A screen that already asked to finish is not dumped, but the activities it started
            // are still followed.
            if (!current.isFinishing()) show(current, screen);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component cannot be built here, so they are only logged and
            // skipped until one names a class.
            while (next != null && next.getComponent() == null) {
                System.out.println("to the system: " + next.getAction());
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The intent is passed in so the new screen sees the extras it was started with.
                current = Robolectric.buildActivity(cls, next).setup().get();
            } else if (!taps.isEmpty()) {
                // A tap is used only when the screen started nothing; the same activity is then
                // dumped again under the next screen number.
                tap(current, taps.remove(0));
            } else {
                break;
            }
        }
    }

    private static List<View> windows(Activity activity) {
        List<View> roots = new ArrayList<>();
        // The activity's own window is always first; show draws index 0 as the base and tap
        // searches it last.
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs can still list dismissed dialogs, so only those showing now are
            // added.
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    private static void show(Activity activity, int screen) throws Exception {
        System.out.println("=== screen " + screen + ": " + activity.getClass().getSimpleName());
        List<View> roots = windows(activity);
        View screenView = roots.get(0);
        // createBitmap rejects a zero width or height, so a view not yet laid out still gets a 1×1
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screenView.getWidth()), Math.max(1, screenView.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screenView.draw(canvas);
        for (View window : roots.subList(1, roots.size())) {
            // Each dialog first dims everything beneath it with half-transparent black, then is
            // drawn centered. For example, an 800-wide dialog on a 1080-wide screen is shifted
            // right by 140. save and restore undo the shift before the next dialog.
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        for (View root : roots) {
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println(String.join(" | ", texts));
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Two-digit numbers keep files in order, e.g. screen 3 of SplashActivity saves as
        // 03-SplashActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are trimmed for printing, while find matches the untrimmed text exactly.
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void tap(Activity activity, String text) {
        List<View> roots = windows(activity);
        // Windows are searched from the last dialog back to the screen, so a dialog's button wins
        // over the same text underneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), text);
            if (view != null) {
                System.out.println("tap: " + text);
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
                return;
            }
        }
        // An unmatched tap is still used up, and the loop moves on to the next screen number.
        System.out.println("nothing to tap: " + text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Depth-first search; the first visible view whose whole text equals the wanted text wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
