package com.talbevel.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the backend stand-in and lets the main looper work until a condition holds.
 */
public final class TestHost {
    private TestHost() {
    }

    public static void startBackend() {
        try {
            Backend.start(80);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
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
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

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
     * Runs main-looper tasks (and waits for other threads) until the condition holds, at most 10 s.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
