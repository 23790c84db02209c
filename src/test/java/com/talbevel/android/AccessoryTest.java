/*
 * A Robolectric end-to-end test that runs CameraVideoActivity against a simulated NS108X
 * accessory, attached after TestHost starts its backend. It waits for rendered frames, takes a
 * photo and checks its size, then records a clip and checks every frame size in the list from
 * CameraTest.hostEncoders. Finally it unplugs the accessory and expects the connection prompt to
 * show again.
 */
package com.talbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.talbevel.android.GLVideoView.GLVideoSurface;
import com.talbevel.android.urgazeaoa.CameraVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import device.NS108XCamera;

@RunWith(RobolectricTestRunner.class)
public class AccessoryTest {
    private NS108XCamera accessory;
    private CameraVideoActivity camera;

    @Before
    public void setUp() throws Exception {
        TestHost.startBackend();
        accessory = NS108XCamera.attach();
    }

    @After
    public void tearDown() throws Exception {
        // Finishes the activity only if the test created it and it is still alive.
        if (camera != null && !camera.isDestroyed()) {
            camera.finish();
        }
    }

    /**
     * Counts the frames the GL renderer has drawn, so a count above one means video is arriving.
     */
    private long framesShown() {
        return ((GLVideoSurface) camera.findViewById(R.id.glVideoSurface)).getRenderer().getFrameCount();
    }

    @Test
    public void previewPhotoAndUnplug() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera = Robolectric.buildActivity(CameraVideoActivity.class).setup().get();
        assertTrue(TestHost.passUntil(() -> framesShown() > 1));
        // The prompt stays hidden while the device streams.
        assertEquals(View.GONE, camera.findViewById(R.id.textViewUVCPrompt).getVisibility());

        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        assertTrue(TestHost.passUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(camera.getString(R.string.save))));
        // The save toast names the file between its first pair of double quotes, and split takes
        // that part.
        java.awt.image.BufferedImage photo = ImageIO.read(new File(ShadowToast.getTextOfLatestToast().split("\"")[1]));
        assertEquals(1280, photo.getWidth());
        assertEquals(720, photo.getHeight());

        // The list is fetched before recording starts, and the loop below reads each entry as a
        // frame size.
        List<Integer> frames = CameraTest.hostEncoders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TestHost.tap(camera.findViewById(R.id.floating_action_record));
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        assertTrue(TestHost.passUntil(() -> frames.size() > 3));
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        assertTrue(TestHost.passUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(".mp4\"")));
        // 1280 × 720 × 3 / 2 = 1,382,400 bytes, which is a full-resolution luma plane plus two
        // quarter-size chroma planes, the 4:2:0 layout.
        for (int size : frames) assertEquals(1280 * 720 * 3 / 2, size);

        accessory.unplug();
        assertTrue(TestHost.passUntil(() -> camera.findViewById(R.id.textViewUVCPrompt).getVisibility() == View.VISIBLE));
    }
}
