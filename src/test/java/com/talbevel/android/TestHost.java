/*
 * Gives the tests one way to drive time and asynchronous work: waitFor repeatedly idles the
 * Robolectric main looper and sleeps until a condition holds, and most other helpers build on it.
 * call, smsCode and login send requests through API.java and wait for the reply message on the
 * main looper. tap and later move the looper clock, and settle waits out HTTP threads between
 * tests. answerPermissions, gps and popup supply what the user or the phone would, and forbidExit
 * lets a test observe System.exit.
 */
package com.talbevel.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbevel.android.bean.home.CodeBean;
import com.talbevel.android.bean.home.LoginBean;
import com.talbevel.android.http.API;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.Backend;

/**
 * Runs the backend stand-in and lets the main looper work until a condition holds.
 */
public final class TestHost {
    private TestHost() {
    }

    /**
     * The IOException is rethrown unchecked so setUp methods need no throws clause.
     */
    public static void startBackend() {
        try {
            Backend.start(80);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app's HTTP calls still under way finish and their replies reach their screens, so
     * none lands in the start of the next test, where the app's package is not there yet.
     */
    public static void settle() {
        // Threads whose names start with this prefix are taken as HTTP calls still running; the
        // wait gives up after waitFor's 10 s, and the final idle delivers any replies they posted.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one request through API.java and returns the final reply (what 1 success, 2 failure).
     */
    public static Message call(Consumer<Message> request) {
        List<Message> replies = new ArrayList<>();
        // The handler sits on the main looper, so replies are recorded only while waitFor idles
        // it.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // REQUEST_BEGIN is skipped so the first recorded message is a final reply;
                // Message.obtain copies it because the looper recycles the original once
                // handleMessage returns.
                if (msg.what != API.REQUEST_BEGIN) replies.add(Message.obtain(msg));
            }
        };
        // The API method sends its begin and reply messages through the handler that owns this
        // message.
        request.accept(handler.obtainMessage());
        // Fails the test if no reply arrives within 10 s; if several arrive, only the first is
        // returned.
        org.junit.Assert.assertTrue(waitFor(() -> !replies.isEmpty()));
        return replies.get(0);
    }

    /**
     * Asks the backend for an SMS code for the phone through API.java and returns the code sent.
     */
    public static String smsCode(String phone) {
        // The code is read from the reply itself, so a login can use it at once.
        return ((CodeBean) call(m -> API.getPhoneCode(m, phone, "", "", "86")).obj).data.captcha;
    }

    /**
     * Logs a phone in through API.java and returns the user's id.
     */
    public static String login(String phone) {
        // Two round trips in order: the code must be in hand before the login request is sent.
        String captcha = smsCode(phone);
        return ((LoginBean) call(m -> API.getPhoneLogin(m, phone, captcha)).obj).data.id;
    }

    /**
     * Answers the activity's last permission request as the user would, granting or denying all.
     */
    private static Object answered;

    public static boolean answerPermissions(android.app.Activity activity, boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return false;
        // answered is compared by identity, so each request is answered once and a caller can poll
        // until a new one appears.
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        // Granting also marks the permissions granted on the application, so later permission
        // checks agree with the result passed in.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * The phone's GPS reports this place (again on every call, as a receiver would).
     */
    public static void gps(double lat, double lng) {
        android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // The provider is enabled first so the simulated fix reaches listeners of the GPS
        // provider; the current time makes the fix recent.
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * The popup window shown last.
     */
    public static android.widget.PopupWindow popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * A user's tap: a second passes since the last one, then the view is clicked.
     */
    public static void tap(android.view.View view) {
        // The looper clock starts again in every test while the app's statics stay.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.talbevel.android.utils.DoubleClickListener.class, "lastClickTime", -1000L);
        // A second of looper time then passes, so the tap lands well after the reset click time.
        later(java.time.Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Lets the given time pass on the main looper, as between two taps of a user.
     */
    public static void later(java.time.Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Runs the action with System.exit turned into a SecurityException.
     */
    @SuppressWarnings("removal")
    public static void forbidExit(Runnable action) {
        // The previous manager is restored in finally, even when the action throws the
        // SecurityException, so later code can exit normally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // An empty checkPermission allows everything else; otherwise installing this manager
            // could block the test's own operations, including putting the old one back.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /**
     * Like waitFor, but the phone's clock runs on too (100 ms a step), for work that polls.
     */
    public static boolean passUntil(BooleanSupplier condition) {
        // Each poll first advances the looper clock by 100 ms, so posted delays elapse while
        // waiting.
        return waitFor(() -> {
            later(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Runs main-looper tasks (and waits for other threads) until the condition holds, at most 10 s.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, so work that waits on delayed looper
        // tasks needs passUntil instead.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks due at the current looper time; work posted later by other
            // threads is picked up on the next pass after the 20 ms sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure rather than being rethrown.
                return false;
            }
        }
        return false;
    }
}
