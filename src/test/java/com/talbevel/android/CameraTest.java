package com.talbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.TextView;

import com.talbevel.android.GLVideoView.GLVideoSurface;
import com.talbevel.android.urgazeaoa.CameraVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private ActivityController<CameraVideoActivity> controller;
    private CameraVideoActivity camera;
    private UsbDevice device;

    @Before
    public void setUp() {
        TestHost.startBackend();
    }

    /**
     * A USB video camera (class 239, subclass 2) is plugged in, with the app allowed to use it.
     */
    private UsbDevice plugIn() {
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 239, 2, 1, "Maker", "UVC", "1.0",
                new android.hardware.usb.UsbConfiguration[0], "0001", false, false, false, false, true).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf(usb()).addOrUpdateUsbDevice(device, true);
        return device;
    }

    private static UsbManager usb() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    private void open() {
        controller = Robolectric.buildActivity(CameraVideoActivity.class).setup();
        camera = controller.get();
    }

    private long framesShown() {
        return ((GLVideoSurface) camera.findViewById(R.id.glVideoSurface)).getRenderer().getFrameCount();
    }

    @Test
    public void previewFromTheUsbCameraAndUnplugging() {
        open();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.textViewUVCPrompt).getVisibility());
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        assertNotNull(TestHost.popup());

        plugIn();
        assertTrue(TestHost.passUntil(() -> framesShown() > 2));
        assertEquals(View.GONE, camera.findViewById(R.id.textViewUVCPrompt).getVisibility());

        shadowOf(usb()).removeUsbDevice(device);
        assertTrue(TestHost.passUntil(() -> camera.findViewById(R.id.textViewUVCPrompt).getVisibility() == View.VISIBLE));
        long shown = framesShown();
        TestHost.later(java.time.Duration.ofSeconds(1));
        assertEquals(shown, framesShown());
    }

    @Test
    public void snapshotSavesTheNextFrame() throws Exception {
        plugIn();
        open();
        assertTrue(TestHost.passUntil(() -> framesShown() > 0));
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        TestHost.answerPermissions(camera, true);
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        assertTrue(TestHost.passUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(camera.getString(R.string.save))));
        String path = ShadowToast.getTextOfLatestToast().split("\"")[1];
        File photo = new File(path);
        assertTrue(photo.getName().startsWith("IPC_") && path.startsWith(CameraVideoActivity.getDefaultFolder()));
        java.awt.image.BufferedImage image = ImageIO.read(photo);
        assertEquals(1280, image.getWidth());
        assertEquals(720, image.getHeight());
    }

    @Test
    public void recordingWritesAVideoWithTheTimer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                return sizeInBytes;
            }
        });
        List<Integer> frames = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 4096, (in, out) -> {
            if (in.hasRemaining()) frames.add(in.remaining());
            in.position(in.limit());
            out.put(new byte[1000]);
        }));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 1024, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[100]);
        }));
        plugIn();
        open();
        assertTrue(TestHost.passUntil(() -> framesShown() > 0));
        TestHost.tap(camera.findViewById(R.id.floating_action_record));
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        TextView timer = camera.findViewById(R.id.textViewRecording);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(TestHost.passUntil(() -> timer.getText().toString().matches("00:00:0[2-9]( REC)?")));
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        assertEquals(View.GONE, timer.getVisibility());
        assertTrue(TestHost.passUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(camera.getString(R.string.save))));
        File video = new File(ShadowToast.getTextOfLatestToast().split("\"")[1]);
        assertTrue(video.getName().startsWith("IPS_") && video.getName().endsWith(".mp4"));
        assertTrue(frames.size() > 5);
        for (int size : frames) assertEquals(1280 * 720 * 3 / 2, size);
        assertTrue(video.length() >= 5 * 1000);
    }
}
