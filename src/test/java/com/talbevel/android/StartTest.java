/*
 * Drives the app under Robolectric from launch: the splash screen's consent dialog and the stored
 * first-open flag, then the main screen's two tabs and the two-press Back exit. Each test builds
 * fresh activities and reads, through shadows, what they started, showed or stored.
 * TestHost.settle runs after every test so pending main-looper work drains before the next test
 * begins.
 */
package com.talbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talbevel.android.activity.SplashActivity;
import com.talbevel.android.activity.home.MainActivity;
import com.talbevel.android.fragment.home.OneFragment;
import com.talbevel.android.fragment.study.ThreeFragment;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtilss;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so work left on the main looper does not
        // spill into the next test.
        TestHost.settle();
    }

    @Test
    public void firstStartAsksConsentAndTheNextStartSkipsIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first start the consent dialog is expected, and tapping agree both records consent
        // and moves on to MainActivity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.tv_agree)).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // getParam returns the default 1 only if the key was never written, so reading 0 shows
        // that agree stored the flag.
        assertEquals(0, ShareUtilss.getParam(splash, Constant.firstOpenApp, 1));

        // Without the reset, getLatestDialog would still return the first splash's dialog, and the
        // null check below could never pass.
        ShadowDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stored preferences carry over within a test, so the second launch reads firstOpenApp as
        // 0 and goes straight on without a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabs = main.findViewById(R.id.main_group);
        tabs.findViewById(R.id.one_layout2).performClick();
        // A tab's fragment is added by a transaction that runs on the main looper, so the lookup
        // is polled rather than done once.
        TestHost.waitFor(() -> fragment(main, ThreeFragment.class) != null);
        assertTrue(fragment(main, ThreeFragment.class).isVisible());
        assertTrue(fragment(main, OneFragment.class).isHidden());
        tabs.findViewById(R.id.one_layout1).performClick();
        // A condition that is always true makes waitFor idle the main looper exactly once, which
        // runs the pending hide/show transaction.
        TestHost.waitFor(() -> true);
        assertTrue(fragment(main, OneFragment.class).isVisible());
        assertTrue(fragment(main, ThreeFragment.class).isHidden());

        // The first Back only shows the hint toast, and the activity stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        try {
            // forbidExit turns the System.exit from the second Back into a SecurityException so
            // the test JVM survives; fail runs only if no exit was attempted.
            TestHost.forbidExit(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            fail("the second Back leaves the app");
        } catch (SecurityException exit) {
            assertTrue(main.isFinishing());
        }
    }

    /**
     * Returns the first attached fragment of the given type, or null before a transaction has
     * added one.
     */
    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }
}
