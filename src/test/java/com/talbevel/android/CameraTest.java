/*
 * Tests the camera screen under Robolectric, with a USB video device faked through the shadow
 * UsbManager. A test plugs the device in, opens the screen and waits for the GL renderer's frame
 * count to rise; a rising count is the sign that frames flow. Snapshots and recordings are checked
 * through the toast, whose quoted text is the saved file's path. plugIn and open set the fields
 * device and camera, and the helpers read them. So plugIn must come before any unplug, and open
 * before framesShown.
 */
package com.talbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbevel.android.GLVideoView.GLVideoSurface;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;
import com.talbevel.android.urgazeaoa.CameraVideoActivity;
import com.talbevel.android.urgazeaoa.GalleryActivity;
import com.talbevel.android.urgazeaoa.GalleryGridView;
import com.talbevel.android.urgazeaoa.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private ActivityController<CameraVideoActivity> controller;
    private CameraVideoActivity camera;
    /**
     * Last device built by plugIn; unplugging and the permission broadcast refer to it.
     */
    private UsbDevice device;

    @Before
    public void setUp() {
        TestHost.startBackend();
    }

    /**
     * A USB video camera (class 239, subclass 2) is plugged in, with the app allowed to use it.
     */
    private UsbDevice plugIn() {
        return plugIn(true);
    }

    private UsbDevice plugIn(boolean allowed) {
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 239, 2, 1, "Maker", "UVC", "1.0",
                new android.hardware.usb.UsbConfiguration[0], "0001", false, false, false, false, true).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        // allowed decides whether the app already holds permission for the device; plugIn(false)
        // leaves the screen to ask for it.
        shadowOf(usb()).addOrUpdateUsbDevice(device, allowed);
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
        // Frames the GL surface's renderer has drawn. Tests compare the count over time rather
        // than expecting an exact number.
        return ((GLVideoSurface) camera.findViewById(R.id.glVideoSurface)).getRenderer().getFrameCount();
    }

    @Test
    public void previewFromTheUsbCameraAndUnplugging() {
        open();
        // With nothing plugged in, the prompt shows and a snapshot only raises a popup.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.textViewUVCPrompt).getVisibility());
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        assertNotNull(TestHost.popup());

        plugIn();
        // Plugging in after the screen opened must still start the preview; more than two frames
        // rules out a single stray draw.
        assertTrue(TestHost.passUntil(() -> framesShown() > 2));
        assertEquals(View.GONE, camera.findViewById(R.id.textViewUVCPrompt).getVisibility());

        shadowOf(usb()).removeUsbDevice(device);
        assertTrue(TestHost.passUntil(() -> camera.findViewById(R.id.textViewUVCPrompt).getVisibility() == View.VISIBLE));
        // After unplugging, a further second of later must add no frames, so the preview really
        // stopped.
        long shown = framesShown();
        TestHost.later(java.time.Duration.ofSeconds(1));
        assertEquals(shown, framesShown());

        // Without permission the screen has to ask. The device is pulled before the grant arrives,
        // so the granted broadcast names a device no longer attached. The screen must then ask for
        // a replug and keep the prompt up.
        plugIn(false);
        TestHost.later(java.time.Duration.ofSeconds(2));
        shadowOf(usb()).removeUsbDevice(device);
        camera.sendBroadcast(new Intent("com.serenegiant.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        assertTrue(TestHost.passUntil(() -> camera.getString(R.string.please_replug_the_device).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.textViewUVCPrompt).getVisibility());
    }

    @Test
    public void snapshotSavesTheNextFrame() throws Exception {
        plugIn();
        open();
        assertTrue(TestHost.passUntil(() -> framesShown() > 0));
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        // The first tap only requests storage permission; the second, after granting, saves.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        TestHost.answerPermissions(camera, true);
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        assertTrue(TestHost.passUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(camera.getString(R.string.save))));
        // The toast quotes the path, so element 1 of splitting on the double quote is the text
        // between the first pair of quotes.
        String path = ShadowToast.getTextOfLatestToast().split("\"")[1];
        File photo = new File(path);
        assertTrue(photo.getName().startsWith("IPC_") && path.startsWith(CameraVideoActivity.getDefaultFolder()));
        java.awt.image.BufferedImage image = ImageIO.read(photo);
        // 1280×720 is the first size in the supported list that the side-by-side test puts back in
        // its finally block.
        assertEquals(1280, image.getWidth());
        assertEquals(720, image.getHeight());
    }

    /**
     * The phone's encoders and a quiet microphone; returns the sizes of the video frames fed in.
     */
    static List<Integer> hostEncoders() {
        // Each read sleeps 20 ms and reports the whole buffer as read without writing to it, so
        // audio arrives at a steady pace.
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
        // A copy-on-write list lets the test iterate over the sizes while the encoder callback may
        // still be adding to them.
        List<Integer> frames = new CopyOnWriteArrayList<>();
        // The video input buffer holds one 1280×720 frame in a 4:2:0 layout, 1280 × 720 × 3 / 2 =
        // 1,382,400 bytes. Every non-empty input is logged by size, consumed whole and answered
        // with 1000 output bytes.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 4096, (in, out) -> {
            if (in.hasRemaining()) frames.add(in.remaining());
            in.position(in.limit());
            out.put(new byte[1000]);
        }));
        // Audio inputs are consumed whole and answered with 100 bytes each.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 1024, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[100]);
        }));
        return frames;
    }

    @Test
    public void recordingWritesAVideoWithTheTimer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        List<Integer> frames = hostEncoders();
        plugIn();
        open();
        assertTrue(TestHost.passUntil(() -> framesShown() > 0));
        // After the record button, the snapshot button acts as the shutter: one tap starts
        // recording and the next stops and saves.
        TestHost.tap(camera.findViewById(R.id.floating_action_record));
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        TextView timer = camera.findViewById(R.id.textViewRecording);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // The timer must reach between two and nine seconds, optionally followed by REC.
        assertTrue(TestHost.passUntil(() -> timer.getText().toString().matches("00:00:0[2-9]( REC)?")));
        TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
        assertEquals(View.GONE, timer.getVisibility());
        assertTrue(TestHost.passUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(camera.getString(R.string.save))));
        File video = new File(ShadowToast.getTextOfLatestToast().split("\"")[1]);
        assertTrue(video.getName().startsWith("IPS_") && video.getName().endsWith(".mp4"));
        // More than five full-size frames each yield 1000 bytes, so the file must hold at least
        // 5000 bytes.
        assertTrue(frames.size() > 5);
        for (int size : frames) assertEquals(1280 * 720 * 3 / 2, size);
        assertTrue(video.length() >= 5 * 1000);
    }

    @Test
    public void phoneCameraSideBySideMirrorAndAdjust() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Back camera at id 0 and front at id 1; the switch button is expected to go off, back,
        // front, off.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Only 640×480 from the USB camera, so both halves of the side-by-side picture match in
        // size. The finally block puts a two-size list back for later tests.
        UVCCamera.setSupportedSizes(Collections.singletonList(new Size(640, 480)));
        try {
            plugIn();
            open();
            assertTrue(TestHost.passUntil(() -> framesShown() > 0));

            TestHost.tap(camera.findViewById(R.id.floating_action_switch));
            TextureView phoneView = camera.findViewById(R.id.textureViewInt);
            // The test hands the TextureView a surface and calls its listener itself, with
            // 120×160, so the screen goes on to show the phone view.
            SurfaceTexture texture = new SurfaceTexture(0);
            phoneView.setSurfaceTexture(texture);
            phoneView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 120, 160);
            assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_int_camera).getVisibility());
            CameraManager phone = ReflectionHelpers.getField(camera, "cameraManager");
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());

            TestHost.tap(camera.findViewById(R.id.floating_action_snapshot));
            // One 640×480 preview frame in a 4:2:0 layout is 640 × 480 × 3 / 2 = 460,800 bytes;
            // every byte at 128 gives neutral grey.
            byte[] grey = new byte[640 * 480 * 3 / 2];
            Arrays.fill(grey, (byte) 128);
            shadowOf(phone.camera).invokePreviewCallback(grey);
            assertTrue(TestHost.passUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(camera.getString(R.string.save))));
            BufferedImage both = ImageIO.read(new File(ShadowToast.getTextOfLatestToast().split("\"")[1]));
            // Two 640-wide halves side by side give 1280×480.
            assertEquals(1280, both.getWidth());
            assertEquals(480, both.getHeight());
            // The left half must be near white. Keeping each channel's top four bits and setting
            // the low four gives 0xFFFFFF only when every channel is 0xF0 or more.
            assertEquals(0xFFFFFF, both.getRGB(20, 20) & 0xF0F0F0 | 0x0F0F0F);
            // The right half, at x = 1000, must be the fed grey, 0x80 per channel within the same
            // four-bit tolerance.
            assertEquals(0x808080, both.getRGB(1000, 20) & 0xF0F0F0);

            TestHost.tap(camera.findViewById(R.id.floating_action_switch));
            // A second switch moves to the front camera; a third hides the phone view and closes
            // it.
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            TestHost.tap(camera.findViewById(R.id.floating_action_switch));
            assertEquals(View.GONE, camera.findViewById(R.id.layout_int_camera).getVisibility());
            assertFalse(phone.isOpen());

            View glView = camera.findViewById(R.id.glVideoSurface);
            TestHost.tap(camera.findViewById(R.id.floating_action_flip));
            // The flip button mirrors the USB picture by negating its vertical scale; a second tap
            // turns it back.
            assertTrue(glView.getScaleY() < 0);
            TestHost.tap(camera.findViewById(R.id.floating_action_flip));
            assertTrue(glView.getScaleY() > 0);

            UVCCamera usbCamera = ReflectionHelpers.getField(camera, "mUVCCamera");
            View panel = camera.findViewById(R.id.cameraControl);
            TestHost.tap(camera.findViewById(R.id.floating_action_adjust));
            assertEquals(View.VISIBLE, panel.getVisibility());
            SeekBar brightness = camera.findViewById(R.id.seekBarBrightness);
            assertEquals(usbCamera.getBrightness(), brightness.getProgress());
            // Called directly with fromUser true, as a drag would, so the value reaches the
            // camera.
            camera.onProgressChanged(brightness, 70, true);
            assertEquals(70, usbCamera.getBrightness());
            // Reset must put brightness back to 90 on both camera and slider, and contrast to 35.
            camera.findViewById(R.id.buttonReset).performClick();
            assertEquals(90, usbCamera.getBrightness());
            assertEquals(90, brightness.getProgress());
            assertEquals(35, ((SeekBar) camera.findViewById(R.id.seekBarContrast)).getProgress());
            camera.findViewById(R.id.buttonClose).performClick();
            assertEquals(View.GONE, panel.getVisibility());
            TestHost.tap(camera.findViewById(R.id.floating_action_adjust));
            // With the panel open, back closes the panel instead of leaving the screen.
            camera.onBackPressed();
            assertEquals(View.GONE, panel.getVisibility());
            assertFalse(camera.isFinishing());
        } finally {
            UVCCamera.setSupportedSizes(Arrays.asList(new Size(1280, 720), new Size(640, 480)));
        }
    }

    @Test
    public void galleryAdvertOrientationAndClose() throws Exception {
        File folder = new File(CameraVideoActivity.getDefaultFolder());
        // The folder was fixed when the screen's class loaded, in an earlier test's storage.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        // Old files are removed so the gallery counts only the two photos and one video written
        // next.
        for (File old : folder.listFiles()) old.delete();
        // The two photos differ in width, 50 and 60, so a thumbnail's width tells which photo it
        // came from.
        ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "IPC_1.jpg"));
        ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "IPC_2.jpg"));
        Files.write(new File(folder, "IPS_1.mp4").toPath(), new byte[]{1});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        open();

        ImageView advert = camera.findViewById(R.id.cameraImage);
        assertTrue(TestHost.passUntil(() -> advert.getDrawable() instanceof BitmapDrawable));

        // A gravity reading of -9.8 along y means the phone is held upside down, so the icon
        // layout must turn 180 degrees.
        SensorEvent upsideDown = SensorEventBuilder.newBuilder(accelerometer, new float[]{0, -9.8f, 0}).build();
        shadowOf(sensors).sendSensorEventToListeners(upsideDown);
        assertEquals(180f, camera.findViewById(R.id.raticon_layout).getRotation(), 0.1f);

        TestHost.tap(camera.findViewById(R.id.floating_action_browser));
        Intent open = shadowOf(camera).getNextStartedActivity();
        java.util.List<Runnable> loads = new java.util.ArrayList<>();
        // Thumbnail loads are collected in loads instead of run, so the test chooses their order.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(loads::add);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        GalleryGridView photos = gallery.findViewById(R.id.gallery_view_snapshot);
        GalleryGridView videos = gallery.findViewById(R.id.gallery_view_video);
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(1, videos.getAdapter().getCount());
        // A cell recycled from the first photo to the second: the second's thumbnail loads first,
        // the first's late, and the cell keeps showing the second.
        loads.clear();
        View cell = photos.getAdapter().getView(0, null, photos);
        photos.getAdapter().getView(1, cell, photos);
        loads.get(1).run();
        loads.get(0).run();
        TestHost.waitFor(() -> true);
        // The adapter's file order is not fixed, so the expected width is read from item 1's name.
        int width = ((String) photos.getAdapter().getItem(1)).endsWith("IPC_2.jpg") ? 60 : 50;
        assertEquals(width, ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.item_image)).getDrawable()).getBitmap().getWidth());
        // Tapping the first photo must open it in a viewer through a content URI from the app's
        // file provider, typed as JPEG.
        photos.performItemClick(null, 0, 0);
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.talbevel.android.fileProvider", view.getData().getAuthority());
        assertEquals("image/jpeg", view.getType());

        // The close button on the camera screen must finish it.
        TestHost.tap(camera.findViewById(R.id.floating_action_close));
        assertTrue(camera.isFinishing());
    }
}
