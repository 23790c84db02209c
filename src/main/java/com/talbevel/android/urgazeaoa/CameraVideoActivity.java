/*
 * Shows and records live video from one external camera, reached either as a UVC webcam through
 * USBMonitor or as a USB accessory whose JPEG stream the NS108X library delivers, optionally
 * paired with a built-in phone camera. UVC frames arrive already as I420 in mUVCFrameCallback,
 * while accessory bytes are cut into JPEG frames by ReceiverThread, passed through the frames and
 * poolFrames lists, and decoded to I420 by RenderThread. Both paths draw into the GL view and,
 * only while recording or while a snapshot is pending, hand the frame to processFrame. When the
 * built-in camera is open, the frame is first merged with that camera's latest frame into one of
 * double width. USB attach, permission and detach events, a two-second accessory poll and the
 * start/stop lifecycle all lead into openAccessory, onConnect and disconnected; disconnected tears
 * down every source.
 */
package com.talbevel.android.urgazeaoa;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talbevel.android.Encoder.AVWriter;
import com.talbevel.android.Encoder.YUVHelper;
import com.talbevel.android.GLVideoView.GLVideoRenderer;
import com.talbevel.android.GLVideoView.GLVideoSurface;
import com.talbevel.android.LibJpeg.Decoder;
import com.talbevel.android.R;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.bean.home.PhotoAdBean;
import com.talbevel.android.http.API;
import com.talbevel.android.urgazeaoa.camera.CameraManager;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ImageUtils;
import com.talbevel.android.utils.ShareUtilss;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.io.File;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import qualerex.com.ns108xalib.Model.UvcSupportFormat;
import qualerex.com.ns108xalib.NS108XAccDevice;

public class CameraVideoActivity extends BaseActivity implements Camera.PreviewCallback,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Snapshots and recordings are written under this folder; getDefaultFolder creates it when it
     * is missing.
     */
    public static final String DEFAULT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/UVLOOK";

    private static final int PERMISSION_REQUEST = 200;

    /**
     * Drives the built-in phone camera. Its isOpen() decides throughout the class whether external
     * frames are merged with built-in frames into a double-width frame.
     */
    private final CameraManager cameraManager = new CameraManager();
    /**
     * True while the built-in preview's SurfaceTexture exists. requireCamera records that
     * startCamera ran before the surface appeared, so that the surface listener opens the camera
     * later.
     */
    private boolean hasSurface = false;
    private boolean requireCamera = false;
    private IntentFilter batteryLevelFilter;
    private BroadcastReceiver batteryLevelRcvr;

    private NS108XAccDevice nsDevice;
    /**
     * Created in openAccessory and destroyed in disconnected; RenderThread decodes with it in
     * between.
     */
    private final Decoder jpegDecoder = new Decoder();
    private RenderThread renderThread;
    private ReceiverThread aoaReceiverThread;
    /**
     * Volatile because the receiver, render and UVC callback threads read it, while USB callbacks
     * and disconnected write it.
     */
    private volatile boolean bAoaCameraOpened = false;

    // 音视频录制
    private AVWriter avWriter;
    // 摄像头参数
    private int currentWidth = 1280;
    private int currentHeight = 720;
    /**
     * buffer receives the merged double-width frame on the accessory path. bufferInt holds the
     * latest built-in frame in I420; onPreviewFrame writes it and the merge calls read it, both
     * under lrSync. A merge happens only when bufferInt has exactly the external frame's length,
     * which means both cameras run at the same resolution.
     */
    private byte[] buffer, bufferInt;
    // 0/1 - built-in camera id, 2 - built-in camera off
    private int cameraId = 2;
    private UVCCamera mUVCCamera;
    private USBMonitor mUSBMonitor;
    /**
     * Resolutions reported by the open UVC camera; checkSizeIsAvailable searches this list.
     */
    private List<Size> supportsSize;
    /**
     * Lock that keeps onPreviewFrame from rewriting bufferInt while a merge call is reading it.
     */
    private final Object lrSync = new Object();

    /**
     * Pending snapshot requests. captureSnapshot appends one, and processFrame removes one for
     * each frame it handles, so each request is served by the next frame that reaches
     * processFrame.
     */
    private final LinkedList<Snapshot> snapshots = new LinkedList<Snapshot>();

    // UI
    private AspectRatioTextureView textureViewInt;
    private FrameLayout frameLayout;
    private ImageView cameraImage;
    private GLVideoSurface mUVCCameraView;
    private PendingIntent mPermissionIntent;
    private Timer timer;
    private ImageView imageButtonRecord;
    private ImageView imageButtonSnapshot;
    private ImageView imageButtonAdjust;
    private ImageView imageButtonSwitch;
    private ImageView imageButtonFlip;
    private ImageView imageButtonClose;
    private ImageView imageButtonBrowser;
    private MyOrientationListener myOrientationListener;
    /**
     * Accessory count seen at the last poll. It is reset to 0 in onStart, onStop and on detach, so
     * the next poll treats any accessory that is present as new and tries to open it.
     */
    private volatile int mDeviceCounts = 0;

    private PopupWindow popView = null;
    /**
     * cameraMode 0 means snapshot, 1 means ready to record and 2 means recording.
     */
    private int cameraMode = 0;
    private boolean flipMode = true;

    private volatile boolean isExit = false;

    /**
     * Also the handler on which the accessory poll reposts itself. handleMessage clears isExit
     * whenever a message arrives.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Polls the accessory list every two seconds, starting one second after onStart. It covers
     * accessories that were already plugged in or that no broadcast reported. onStop removes it.
     */
    private final Runnable mDeviceCheckRunnable = new Runnable() {
        @Override
        public void run() {
            UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
            if (usbManager == null) return;

            int len = 0;
            UsbAccessory[] devArray = usbManager.getAccessoryList();
            if (devArray != null) {
                len = devArray.length;
                // Only a rise in the count opens the accessory. A drop is ignored and leaves the
                // stored count as it was; detach broadcasts reset it to 0 instead.
                if (len != mDeviceCounts) {
                    if (len > mDeviceCounts) {
                        mDeviceCounts = len;
                        openAccessory();
                    }
                }
            }

            // 启动下一次检测
            mHandler.postDelayed(this, 2000);
        }
    };

    /**
     * Accepts only devices of the miscellaneous USB class with subclass 2. The attach, connect,
     * disconnect and detach callbacks all ignore any other device.
     */
    private static boolean deviceIsSupportedVideoDevice(UsbDevice device) {
        if (device == null) return false;
        return device.getDeviceClass() == UsbConstants.USB_CLASS_MISC && device.getDeviceSubclass() == 2;
    }

    /**
     * Handles the accessory permission reply and accessory or power loss. Permission replies
     * arrive through mPermissionIntent, which openAccessory passes to requestPermission.
     */
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talbevel.android.DemoKit.action.USB_PERMISSION".equals(intent.getAction())) {
                // Inside the receiver, this is deviceReceiver itself, so the lock is the same one
                // openAccessory takes around requestPermission.
                synchronized (this) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                        openAccessory();
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(intent.getAction())) {
                openAccessory();
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(intent.getAction()) ||
                    Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                // Resetting the count lets the poll reopen the accessory as soon as it shows up
                // again.
                mDeviceCounts = 0;
                disconnected();
            }
        }
    };


    /**
     * Returns true when neither the accessory nor a UVC camera is open. The click handlers use
     * true to show the no-device popup instead of acting.
     */
    private boolean deviceIsConnected() {
        return !bAoaCameraOpened && mUVCCamera == null;
    }

    /**
     * True only when the device is the one the current UVCCamera was opened on. Callbacks use this
     * to skip a reconnect or to ignore other devices.
     */
    private boolean deviceHasConnected(UsbDevice device) {
        return device != null && mUVCCamera != null && device.equals(mUVCCamera.getDevice());
    }

    /**
     * The popup is focusable and outside-touchable. The transparent background drawable is set
     * with outside-touchable so that a tap outside the content dismisses it.
     */
    private void initPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_nodevice, null);
        view.measure(0, 0);
        popView = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popView.setOutsideTouchable(true);
    }

    /**
     * The popup is built on first use and then reused, centred on the window.
     */
    private void showNoConnectDialog() {
        if (popView == null) {
            initPopWindow();
        }
        popView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Callbacks from USBMonitor for UVC webcams. Attach leads to a permission request, and a
     * granted permission is reported through onConnect, which opens the camera.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            if (!deviceIsSupportedVideoDevice(device)) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Permission is only requested while no UVC camera is open, so a second webcam
                    // attached during a session is ignored.
                    if (!deviceHasConnected(device) && mUVCCamera == null) {
                        if (mUSBMonitor != null)
                            try {
                                mUSBMonitor.requestPermission(device);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                }
            });
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            if (!deviceIsSupportedVideoDevice(device)) return;
            // A repeated connect for the camera already open is ignored. Otherwise disconnected()
            // first closes every current source, including the accessory and the built-in camera.
            if (deviceHasConnected(device)) return;
            disconnected();

            // Here this is the listener object, so concurrent onConnect calls open cameras one at
            // a time.
            synchronized (this) {
                mUVCCamera = new UVCCamera();
                try {
                    mUVCCamera.open(ctrlBlock);
                    supportsSize = mUVCCamera.getSupportedSizeList();
                    // When the device does not list the current size, 640x480 is tried instead;
                    // applyCameraResolutionAndFormat falls back further if needed.
                    if (!checkSizeIsAvailable(currentWidth, currentHeight)) {
                        currentWidth = 640;
                        currentHeight = 480;
                    }
                    // On failure the camera is destroyed and cleared here, so the rest of the
                    // class sees no UVC camera.
                    if (!applyCameraResolutionAndFormat()) {
                        mUVCCamera.destroy();
                        mUVCCamera = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Constant.isInput = false;
                                Toast.makeText(CameraVideoActivity.this, R.string.uvc_device_error, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }

                } catch (Exception e) {
                    // destroy() can itself throw on a half-opened camera; either way the field
                    // ends up null and the user is asked to replug.
                    try {
                        mUVCCamera.destroy();
                        mUVCCamera = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Constant.isInput = false;
                                Toast.makeText(CameraVideoActivity.this, R.string.please_replug_the_device, Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e1) {
                        mUVCCamera = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Constant.isInput = false;
                                Toast.makeText(CameraVideoActivity.this, R.string.please_replug_the_device, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    return;
                }

                if (mUVCCamera != null) {
                    // Frames are requested as I420 because processFrame, the GL renderer and the
                    // merge calls all work in that layout.
                    mUVCCamera.setFrameCallback(mUVCFrameCallback, UVCCamera.PIXEL_FORMAT_I420);
                    mUVCCamera.startPreview();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // updateUVCView touches views, hence the hop to the UI thread. It also
                            // restarts the built-in camera when one is selected.
                            updateUVCView();
                        }
                    });
                }
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            if (!deviceIsSupportedVideoDevice(device)) return;
            if (!deviceHasConnected(device)) return;
            // Only the camera currently open is torn down; a disconnect of any other device
            // changes nothing.
            disconnected();
        }

        @Override
        public void onDettach(UsbDevice device) {
            if (!deviceIsSupportedVideoDevice(device)) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared for any supported device that detaches, even one that
                    // was not the open camera.
                    Constant.isInput = false;
                }
            });

            if (!deviceHasConnected(device)) return;

            disconnected();

            // When the exit_after_disconnect preference is set, losing the open camera also closes
            // the activity.
            if (PreferenceManager.getDefaultSharedPreferences(CameraVideoActivity.this)
                    .getBoolean("exit_after_disconnect", false)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }

        @Override
        public void onCancel(UsbDevice device) {
        }
    };

    /**
     * Runs on the UVC library's thread for each preview frame. Its own buffer and bufferStereo
     * arrays are reused while the frame size stays the same.
     */
    private final IFrameCallback mUVCFrameCallback = new IFrameCallback() {
        byte[] buffer, bufferStereo;

        @Override
        public void onFrame(ByteBuffer frame) {
            // Frames that arrive after disconnected() cleared the camera are dropped.
            if (mUVCCamera == null) return;

            int len = frame.remaining();
            // The array is replaced only when the frame length changes, e.g. 1280x720 I420 needs
            // 1280*720*3/2 = 1,382,400 bytes.
            if (buffer == null || buffer.length != len)
                buffer = new byte[len];
            frame.get(buffer);

            // Every frame is drawn, whether or not it is recorded or captured.
            GLVideoRenderer renderer = mUVCCameraView.getRenderer();
            renderer.update(currentWidth, currentHeight);
            renderer.update(buffer);

            // With the built-in camera off, the UVC frame goes to processFrame as it is, but only
            // while the encoder is open or a snapshot is waiting.
            if (!cameraManager.isOpen()) {
                if (avWriter.isVideoEncoderOpened() || snapshots.size() > 0)
                    processFrame(buffer, currentWidth, currentHeight);

            } else {
                // With the built-in camera on, a UVC frame is skipped entirely until a built-in
                // frame of the same byte length exists.
                if (bufferInt == null || bufferInt.length != len)
                    return;
                if (avWriter.isVideoEncoderOpened() || snapshots.size() > 0) {
                    // The merged frame is twice the single frame: 1280x720 gives 2 * 1,382,400 =
                    // 2,764,800 bytes, handled as 2560x720.
                    if (bufferStereo == null || bufferStereo.length != 2 * len)
                        bufferStereo = new byte[2 * len];
                    synchronized (lrSync) {
                        // The height is passed negated when cameraId is 1, the same convention
                        // onAoaFrame uses.
                        UVCCamera.nativeStereoI420Frame(
                                bufferStereo, frame, bufferInt,
                                currentWidth, cameraId == 1 ? -currentHeight : currentHeight
                        );
                    }

                    processFrame(bufferStereo, 2 * currentWidth, currentHeight);
                }
            }
        }
    };

    /**
     * Recycled JPEG frame arrays; recyclePoolFrame keeps at most 8.
     */
    private final LinkedList<byte[]> poolFrames = new LinkedList<byte[]>();

    /**
     * Queue of whole JPEG frames from ReceiverThread to RenderThread; addFrame keeps at most 2.
     */
    private final LinkedList<byte[]> frames = new LinkedList<byte[]>();

    /**
     * Returns the first pooled array at least len bytes long, so the result can be longer than the
     * data put into it. With no fit, a new array of exactly len bytes is allocated.
     */
    private byte[] getPoolFrame(int len) {
        synchronized (poolFrames) {
            for (byte[] frame : poolFrames) {
                if (frame.length >= len) {
                    poolFrames.remove(frame);
                    return frame;
                }
            }
        }
        return new byte[len];
    }

    private void recyclePoolFrame(byte[] frame) {
        synchronized (poolFrames) {
            poolFrames.addLast(frame);
            // Beyond 8 entries the oldest is dropped and left to the garbage collector.
            if (poolFrames.size() > 8) {
                poolFrames.removeFirst();
            }
        }
    }

    private void clearPoolFrames() {
        synchronized (poolFrames) {
            poolFrames.clear();
        }
    }

    /**
     * Returns the oldest queued frame. When the queue is empty it blocks until notified or
     * interrupted and then returns null, so the caller loops and checks its running flag before
     * waiting again.
     */
    private byte[] waitFrame() throws InterruptedException {
        synchronized (frames) {
            if (frames.size() > 0)
                return frames.removeFirst();
            else {
                frames.wait();
                return null;
            }
        }
    }

    /**
     * Appends a frame and wakes the render thread. If 3 frames are queued, the oldest goes back to
     * the pool, so the display lags at most 2 frames behind the receiver.
     */
    private void addFrame(byte[] frame) {
        synchronized (frames) {
            frames.addLast(frame);
            if (frames.size() > 2) {
                byte[] first = frames.removeFirst();
                recyclePoolFrame(first);
            }
            frames.notify();
        }
    }

    /**
     * Drops queued frames without recycling them; onDestroy calls it after the render thread has
     * stopped.
     */
    private void clearFrames() {
        synchronized (frames) {
            frames.clear();
        }
    }

    /**
     * Tracks the built-in preview surface and opens the camera once the surface appears, if
     * startCamera asked for it earlier.
     */
    private final TextureView.SurfaceTextureListener mSurfaceTextureIntListener
            = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Only the first availability after a destroy is acted on.
            if (!hasSurface) {
                hasSurface = true;
                if (requireCamera) {
                    initCamera(surface);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            hasSurface = false;
            // Returning true tells the TextureView that the SurfaceTexture may be released, since
            // nothing renders into it after this.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Tries MJPEG and then YUYV at the current size. If neither is accepted and the size is not
     * yet 640x480, it switches to 640x480 and retries once. Example: 1920x1080 rejected twice
     * becomes 640x480; if that is also rejected the method returns false. The recursion is at most
     * one level deep.
     */
    private boolean applyCameraResolutionAndFormat() {
        try {
            // MJPEG
            mUVCCamera.setPreviewSize(currentWidth, currentHeight, UVCCamera.FRAME_FORMAT_MJPEG);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            try {
                // YUYV
                mUVCCamera.setPreviewSize(currentWidth, currentHeight, UVCCamera.FRAME_FORMAT_YUYV);
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
                // Stopping here is what ends the recursion when 640x480 itself fails.
                if (currentWidth == 640 && currentHeight == 480)
                    return false;
                currentWidth = 640;
                currentHeight = 480;
                return applyCameraResolutionAndFormat();
            }
        }

        return true;
    }

    /**
     * False when no camera is open or no size list was read; otherwise it checks for an exact
     * width and height match.
     */
    private boolean checkSizeIsAvailable(int width, int height) {
        boolean ret = false;
        if (supportsSize != null && mUVCCamera != null) {
            for (Size size : supportsSize) {
                if (size.width == width && size.height == height) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Reopens the UVC camera on the same USB connection, e.g. after currentWidth or currentHeight
     * changed. It does nothing while recording, because the writer was opened for the old frame
     * size.
     */
    public synchronized void restartUVCCamera() {
        if (mUVCCamera != null && !isRecording()) {
            if (!checkSizeIsAvailable(currentWidth, currentHeight)) {
                currentWidth = 640;
                currentHeight = 480;
            }
            USBMonitor.UsbControlBlock ctrlBlock = null;
            try {
                // The control block is cloned before disconnected() destroys the current camera,
                // and the clone is then used to open the device again.
                ctrlBlock = mUVCCamera.getUsbControlBlock().clone();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without a control block there is nothing to reopen, and the current camera is left
            // running.
            if (ctrlBlock == null) return;
            disconnected();

            mUVCCamera = new UVCCamera();
            try {
                mUVCCamera.open(ctrlBlock);
            } catch (Exception e) {
                try {
                    mUVCCamera.destroy();
                    mUVCCamera = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constant.isInput = false;
                            Toast.makeText(CameraVideoActivity.this, R.string.please_replug_the_device, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e1) {
                    mUVCCamera = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constant.isInput = false;
                            Toast.makeText(CameraVideoActivity.this, R.string.please_replug_the_device, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }

            if (!applyCameraResolutionAndFormat()) {
                mUVCCamera.destroy();
                mUVCCamera = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.isInput = false;
                        Toast.makeText(CameraVideoActivity.this, R.string.uvc_device_error, Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            if (mUVCCamera != null) {
                mUVCCamera.setFrameCallback(mUVCFrameCallback, UVCCamera.PIXEL_FORMAT_I420);
                mUVCCamera.startPreview();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUVCView();
                    }
                });
            }
        }
    }

    /**
     * Finds the first accessory format with the current width and height and format type 6, then
     * starts the stream with that entry's compression index. It returns false when there is no
     * device, no matching entry or uvcInit fails.
     */
    private boolean setupAOACamera() {
        if (nsDevice == null) return false;

        int camIndex = -1;
        List<UvcSupportFormat> list = nsDevice.getSupportFormat();
        for (int index = 0; index < list.size(); ++index) {
            UvcSupportFormat format = list.get(index);
            if (format.getWidth() == currentWidth &&
                    format.getHeight() == currentHeight &&
                    format.getFormatType() == 6) {
                camIndex = format.getCompreIndex();
                break;
            }
        }

        return camIndex != -1 && nsDevice.uvcInit(camIndex);
    }


    /**
     * Reads the accessory stream in chunks of up to 4 KB and cuts it into complete JPEG images.
     * Each image starts at an FF D8 start marker and ends after an FF D9 end marker, and is queued
     * for RenderThread.
     */
    private class ReceiverThread extends Thread {
        /**
         * The JPEG start-of-image and end-of-image markers.
         */
        private final byte[] JpegHeader = {(byte) 0xff, (byte) 0xD8};
        private final byte[] JpegEnd = {(byte) 0xff, (byte) 0xd9};

        /**
         * Failure tables for find(), built once per thread. For either two-byte marker the table
         * is {-1, 0}.
         */
        private final int[] startNext = getNext(JpegHeader);
        private final int[] endNext = getNext(JpegEnd);

        private boolean mRun = true;
        /**
         * Size of each main read; recvBuff never holds more than this.
         */
        private int xferLen = 4 * 1024;
        private byte[] recvBuff = new byte[xferLen];
        private byte[] tempBuffer;

        /**
         * Collects the image being assembled; it grows when a frame does not fit and is never
         * shrunk.
         */
        private byte[] imageBuffer = new byte[1024];

        /**
         * When set, the loop stops the stream, sets it up again and reads a fresh chunk before
         * going on.
         */
        private boolean restart = false;

        /**
         * Builds the failure table of a Knuth–Morris–Pratt search. next[i] is the length of the
         * longest proper prefix of src[0..i) that is also its suffix, and next[0] is -1. Trace for
         * FF D8: i=0 and k=-1 give next[1]=0, so the result is {-1, 0}.
         */
        private int[] getNext(byte[] src) {
            int[] next = new int[src.length];
            int i = 0, k = -1;
            next[0] = -1;

            while (i < src.length - 1) {
                if (k == -1 || src[i] == src[k]) {
                    next[++i] = ++k;
                } else {
                    k = next[k];
                }
            }
            return next;
        }

        /**
         * Knuth–Morris–Pratt search of dst in the first srcLen bytes of src. It returns the index
         * where the first match starts, or -1. Example: src = 00 FF D8 gives a match at the end
         * with i=3 and k=2, so it returns 1. A marker split across two chunks is not seen, because
         * only one chunk is searched at a time.
         */
        private int find(byte[] src, int srcLen, byte[] dst, int[] next) {
            int i = 0, k = 0;
            while (i < srcLen && k < dst.length) {
                if (k == -1 || src[i] == dst[k]) {
                    i++;
                    k++;
                } else {
                    k = next[k];
                }
            }
            if (k == dst.length) {
                return i - k;
            } else {
                return -1;
            }
        }

        @Override
        public void run() {
            if (nsDevice == null) return;

            // The thread ends at once if the stream cannot be set up; no frames then reach
            // RenderThread.
            if (!setupAOACamera()) {
                Log.w("AOACamera", "setupAOACamera failed");
                return;
            }

            // 初始化启动时读一次
            int opBytes = nsDevice.uvcReceive(recvBuff, xferLen);
            // A negative byte count means the read failed; the thread then ends without calling
            // uvcStop.
            if (opBytes < 0) {
                Log.w("AOACamera", "uvcReceive < 0");
                return;
            }

            // The outer loop looks for a start marker in recvBuff. Once one is found, the inner
            // loop appends chunks until an end marker closes the image.
            while (!isInterrupted() && mRun) {
                if (restart) {
                    try {
                        nsDevice.uvcStop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    restart = false;
                    if (!setupAOACamera()) {
                        Log.w("AOACamera", "setupAOACamera failed");
                        return;
                    }
                    opBytes = nsDevice.uvcReceive(recvBuff, xferLen);
                }

                // Bytes before the start marker are skipped. From the marker on, the rest of the
                // chunk begins the image.
                int pos = find(recvBuff, opBytes, JpegHeader, startNext);
                if (pos != -1) {
                    int len = opBytes - pos;
                    if (len > imageBuffer.length) {
                        imageBuffer = new byte[len];
                    }
                    System.arraycopy(recvBuff, pos, imageBuffer, 0, len);

                    // Each pass reads a new chunk and looks only in it for the end marker.
                    while (!isInterrupted() && mRun) {
                        opBytes = nsDevice.uvcReceive(recvBuff, xferLen);
                        if (opBytes < 0) {
                            Log.w("AOACamera", "uvcReceive < 0");
                            break;
                        }
                        pos = find(recvBuff, opBytes, JpegEnd, endNext);
                        if (pos != -1) {
                            // Moves pos past the two-byte end marker so that the marker is part of
                            // the image.
                            pos += 2;
                            // imageLen is the bytes gathered so far plus the chunk up to and
                            // including the marker. Example: 9,000 gathered and a marker at 300
                            // give 9,302.
                            int imageLen = len + pos;
                            if (imageLen > imageBuffer.length) {
                                byte[] newBuffer = new byte[imageLen];
                                System.arraycopy(imageBuffer, 0, newBuffer, 0, len);
                                imageBuffer = newBuffer;
                            }
                            System.arraycopy(recvBuff, 0, imageBuffer, len, pos);

                            // The image is copied into a pooled array, which may be longer than
                            // imageLen, because imageBuffer is reused for the next frame.
                            byte[] YUVbuffer = getPoolFrame(imageLen);
                            System.arraycopy(imageBuffer, 0, YUVbuffer, 0, imageLen);
                            addFrame(YUVbuffer);

                            // The bytes after the marker start the next frame: they move to the
                            // front and the next read is appended behind them.
                            int remain = opBytes - pos;
                            System.arraycopy(recvBuff, pos, recvBuff, 0, remain);
                            if (tempBuffer == null || tempBuffer.length < pos)
                                tempBuffer = new byte[pos];

                            // Only pos more bytes are read, so that the kept remainder plus the
                            // new bytes never exceed the previous chunk and recvBuff is not
                            // overrun.
                            opBytes = nsDevice.uvcReceive(tempBuffer, pos);
                            if (opBytes < 0) {
                                Log.w("AOACamera", "uvcReceive < 0");
                                break;
                            }
                            System.arraycopy(tempBuffer, 0, recvBuff, remain, opBytes);
                            opBytes += remain;
                            // Back in the outer loop, the start-marker search runs over the
                            // refilled buffer, which begins with the bytes that followed this
                            // frame.
                            break;
                        } else {
                            // No end marker in this chunk: the whole chunk joins the image, and
                            // len grows by opBytes.
                            int imageLen = len + opBytes;
                            if (imageLen > imageBuffer.length) {
                                byte[] newBuffer = new byte[imageLen];
                                System.arraycopy(imageBuffer, 0, newBuffer, 0, len);
                                imageBuffer = newBuffer;
                            }
                            System.arraycopy(recvBuff, 0, imageBuffer, len, opBytes);
                            len = imageLen;
                        }
                    }
                } else {
                    // No start marker anywhere in the chunk: it is dropped and the next one is
                    // read.
                    opBytes = nsDevice.uvcReceive(recvBuff, xferLen);
                    if (opBytes < 0) {
                        Log.w("AOACamera", "uvcReceive < 0");
                        return;
                    }
                }
            }

            // Reached after cancel() or an interrupt; the stream is stopped before the thread
            // ends.
            try {
                nsDevice.uvcStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only clears the flag. A blocked uvcReceive is not interrupted, so the loop ends after
         * the current read returns; disconnected() then joins the thread.
         */
        void cancel() {
            mRun = false;
        }
    }

    /**
     * Decodes queued JPEG frames to I420, draws them and passes them to onAoaFrame. It is started
     * in onCreate and runs until onDestroy cancels it, even while no accessory is open.
     */
    private class RenderThread extends Thread {
        private boolean threadRunning = true;

        /**
         * Sets the flag, wakes a waiting waitFrame() (the interrupt also reaches a wait that begins
         * after the flag was read) and then blocks until run() returns. It must not be called from
         * the render thread itself.
         */
        void cancel() {
            threadRunning = false;
            interrupt();
            synchronized (frames) {
                frames.notifyAll();
            }
            synchronized (poolFrames) {
                poolFrames.notifyAll();
            }
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void run() {
            // The I420 output array is reused across frames of the same size.
            byte[] YUVBuffer = null;

            try {
                while (threadRunning) {
                    // A null result means the wait was woken by addFrame or cancel, so the loop
                    // rechecks the flag.
                    byte[] buffer = waitFrame();
                    if (buffer == null) continue;

                    // The decoder receives the full array length, which for a pooled array can
                    // exceed the JPEG data.
                    if (jpegDecoder.decodeToYUV(buffer, buffer.length)) {
                        int width = jpegDecoder.getWidth();
                        int height = jpegDecoder.getHeight();
                        // The I420 size is width*height*3/2: 1280x720 gives 921,600 luma bytes and
                        // 1,382,400 in total.
                        int datalen = width * height;

                        // A zero or negative size ends the thread, not just this frame.
                        if (datalen <= 0) return;

                        if (YUVBuffer == null || YUVBuffer.length != datalen * 3 / 2) {
                            YUVBuffer = new byte[datalen * 3 / 2];
                        }
                        jpegDecoder.getYUVFrame(YUVBuffer);

                        GLVideoRenderer renderer = mUVCCameraView.getRenderer();
                        renderer.update(width, height);
                        renderer.update(YUVBuffer);

                        onAoaFrame(YUVBuffer);
                    }

                    // The JPEG array returns to the pool whether or not decoding worked.
                    recyclePoolFrame(buffer);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Creates the folder tree if it is missing and returns its path. A failed mkdirs is not
     * detected here.
     */
    public static String getDefaultFolder() {
        String folder = DEFAULT_FOLDER;
        File f = new File(folder);
        if (!f.exists())
            f.mkdirs();
        return folder;
    }

    /**
     * Makes a saved file visible to media apps both through the scan broadcast and through
     * MediaScannerConnection.
     */
    public static void fileSavedProcess(Context context, String filename) {
        // 通知系统更新文件
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filename))));

        MediaScannerConnection.scanFile(context, new String[]{filename},
                null, null);
    }

    /**
     * One snapshot request. Its output file is opened when the request is made, and it is written
     * by the thread that handles the next frame.
     */
    private class Snapshot {
        private OutputStream snapshotOutStream;
        private final String snapshotFileName;

        /**
         * The name IPC_<date>.<time with milliseconds>.jpg keeps snapshots taken in quick
         * succession apart.
         */
        Snapshot() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss.SSSS", Locale.ENGLISH);

            Date now = new Date();
            String basename = "IPC_" + formatter.format(now) + ".jpg";
            String dirname = getDefaultFolder() + "/";
            snapshotFileName = dirname + basename;

            Uri uri = Uri.fromFile(new File(snapshotFileName));
            if (uri != null) {
                try {
                    snapshotOutStream = getContentResolver().openOutputStream(uri, "rw");
                    // Puts the snapshot button back to its idle icon; onClick set the active icon
                    // just before.
                    imageButtonSnapshot.setImageResource(R.drawable.ic_action_snapshot);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CameraVideoActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * YuvImage cannot compress I420, so the frame is first converted to NV21 in a new array of
         * the same length.
         */
        boolean saveI420Frame(byte[] frame, int width, int height) {
            byte[] nv21 = new byte[frame.length];
            YUVHelper.nativeI420toNV21(frame, nv21, width, height);
            return saveNV21Frame(nv21, width, height);
        }

        boolean saveNV21Frame(byte[] nv21, int width, int height) {
            try {
                YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
                // JPEG quality is 90, covering the whole frame.
                image.compressToJpeg(new Rect(0, 0, width, height), 90, snapshotOutStream);

                snapshotOutStream.flush();
                snapshotOutStream.close();
            } catch (Exception e) {
                try {
                    snapshotOutStream.close();
                } catch (Exception ignored) {
                }
                return false;
            } finally {
                // Clearing the stream in finally means each Snapshot writes its file at most once.
                snapshotOutStream = null;
            }

            return true;
        }

        String getSnapshotFileName() {
            return snapshotFileName;
        }
    }

    /**
     * Seconds recorded so far; the timer thread increments it and stopRecTimer resets it.
     */
    private int timer_count = 0;

    /**
     * Appends " REC" on even seconds only, so the label blinks once per second; at 7 seconds it
     * reads 00:00:07.
     */
    public String getRecordTimeCount() {
        return sec2time(timer_count) + (timer_count % 2 == 0 ? " REC" : "");
    }

    /**
     * Splits seconds into hours, minutes and seconds and formats them as HH:MM:SS. Example: 3725
     * gives 1 hour with 125 left, then 2 minutes and 5 seconds, so "01:02:05"; 125 gives
     * "00:02:05". Hours are not capped at 99.
     */
    public static String sec2time(int second) {
        int hour = 0;
        int minute = 0;
        if (second >= 3600) {
            hour = second / 3600;
            second = second % 3600;
            if (second != 0) {
                if (second >= 60) {
                    minute = second / 60;
                    second = second % 60;
                    if (second == 0) {
                        second = 0;
                    }
                }
            } else {
                minute = 0;
                second = 0;
            }
        } else {
            minute = second / 60;
            second = second % 60;
            if (second == 0) {
                second = 0;
            }
        }

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * The recording state is the writer's state; no separate flag is kept.
     */
    public boolean isRecording() {
        return avWriter.isOpened();
    }

    /**
     * Opens IPS_<date>.<time>.mp4 in the default folder. The width is doubled while the built-in
     * camera is open, so that it matches the merged frames processFrame sends.
     */
    private boolean openAVWriter() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss", Locale.ENGLISH);

        String basename = formatter.format(new Date());
        String dirname = getDefaultFolder();
        File f = new File(dirname);
        if (!f.exists())
            f.mkdirs();
        dirname += "/IPS_";
        String filename = dirname + basename;

        String filename_mp4 = filename + ".mp4";
        // For example, 1280x720 with the built-in camera on is recorded at 2560x720.
        avWriter.open(filename_mp4, cameraManager.isOpen() ? 2 * currentWidth : currentWidth, currentHeight);
        if (!avWriter.isOpened()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Constant.isInput = false;
                    Toast.makeText(CameraVideoActivity.this, R.string.record_error, Toast.LENGTH_LONG).show();
                }
            });
            return false;

        } else
            return true;
    }

    /**
     * Closes the writer. Once the writer reports the file closed, the callback scans it and shows
     * its path.
     */
    private void closeAVWriter() {
        // The name is read before close(), while the writer still holds it.
        final String fileName = avWriter.getRecordFileName();
        AVWriter.ClosedCallback callback = new AVWriter.ClosedCallback() {
            @Override
            public void closedCallback() {
                fileSavedProcess(CameraVideoActivity.this, fileName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CameraVideoActivity.this, getString(R.string.save) + "\"" + fileName + "\"", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        if (!avWriter.close(callback)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Constant.isInput = false;
                    Toast.makeText(CameraVideoActivity.this, R.string.record_error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Queues one snapshot for the next processed frame. If storage permission is missing, it only
     * asks for it, and the user has to tap again after granting.
     */
    public synchronized void captureSnapshot() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String str : permissions) {
            if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{str}, PERMISSION_REQUEST);
                return;
            }
        }
        // Without an open accessory or UVC camera, no frame would ever take the request, so none
        // is queued.
        if (!bAoaCameraOpened && mUVCCamera == null) return;

        synchronized (snapshots) {
            snapshots.offer(new Snapshot());
        }
    }

    /**
     * Asks for the first missing permission and returns; otherwise it opens the writer and starts
     * the one-second timer. cameraMode becomes 2 only when the writer opened.
     */
    public synchronized void startRecord() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        for (String str : permissions) {
            if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{str}, PERMISSION_REQUEST);
                return;
            }
        }
        if (!bAoaCameraOpened && mUVCCamera == null) return;
        if (isRecording()) return;

        if (openAVWriter()) {
            startRecTimer();
            cameraMode = 2;
            imageButtonSnapshot.setImageResource(R.mipmap.ic_action_record_stop);
        }
    }

    /**
     * Does nothing when not recording. Otherwise it stops the timer, closes the file and goes back
     * to mode 1, where the snapshot button starts a new recording.
     */
    public synchronized void stopRecord() {
        if (!isRecording()) return;
        stopRecTimer();
        cameraMode = 1;
        closeAVWriter();
        imageButtonSnapshot.setImageResource(R.drawable.ic_action_record_start);
    }

    /**
     * Opens only the first listed accessory. With permission it opens the NS108X device, creates
     * the decoder and starts ReceiverThread. Without permission it requests it, and the reply
     * comes back to deviceReceiver, which calls this again.
     */
    private synchronized void openAccessory() {
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager == null) return;
        // An open accessory session is never reopened; disconnected() has to clear the flag first.
        if (bAoaCameraOpened) return;

        UsbAccessory[] devArray = usbManager.getAccessoryList();
        UsbAccessory accessory = devArray == null ? null : devArray[0];
        if (accessory != null) {
            if (usbManager.hasPermission(accessory)) {
                // The flag is set only after openAccessory succeeded, so a failed attempt is
                // retried on the next event or poll.
                if (nsDevice.openAccessory()) {
                    bAoaCameraOpened = true;
                    jpegDecoder.create();
                    aoaReceiverThread = new ReceiverThread();
                    aoaReceiverThread.start();

                    updateUVCView();
                }
            } else {
                synchronized (deviceReceiver) {
                    usbManager.requestPermission(accessory, mPermissionIntent);
                }
            }
        }
    }

    /**
     * Stops every source: it resets the UI, stops recording, joins the receiver, closes the
     * accessory, destroys the UVC camera and stops the built-in camera. It is synchronized with
     * openAccessory, so an open and a teardown do not interleave.
     */
    private synchronized void disconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleButtons(false);

                mUVCCameraView.resetView();
            }
        });
        // Recording stops before the sources go, so the file is closed while its frame size still
        // applies.
        if (isRecording()) {
            stopRecord();
        }

        // The receiver is joined before closeAccessory, so that it is no longer reading the stream
        // when the accessory closes.
        if (aoaReceiverThread != null) {
            aoaReceiverThread.cancel();
            try {
                aoaReceiverThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            aoaReceiverThread = null;
        }

        jpegDecoder.destroy();

        if (nsDevice != null)
            nsDevice.closeAccessory();

        if (mUVCCamera != null) {
            try {
                mUVCCamera.stopPreview();
                mUVCCamera.destroy();
            } catch (Exception ignored) {
            } finally {
                mUVCCamera = null;
            }
        }
        stopCamera();

        bAoaCameraOpened = false;
        // Setting cameraId to 2 also turns off the built-in camera selection, so a new connection
        // starts with the external camera alone.
        cameraId = 2;
        Constant.isInput = false;
    }

    /**
     * Shows the built-in preview area only when a built-in camera is selected, and the "no device"
     * prompt only when UVCEnabled is false; disabling also hides the control panel. View lookup
     * errors are ignored.
     */
    private void toggleButtons(boolean UVCEnabled) {
        try {
            findViewById(R.id.layout_int_camera).setVisibility(cameraId == 2 ? View.GONE : View.VISIBLE);
            findViewById(R.id.textViewUVCPrompt).setVisibility(UVCEnabled ? View.GONE : View.VISIBLE);
            if (!UVCEnabled)
                findViewById(R.id.cameraControl).setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns the GL view 90° and scales it by width/height, e.g. 1280/720 ≈ 1.78. With flipMode
     * false the Y scale is negated, which mirrors the image. Touches views, so it must run on the
     * UI thread.
     */
    private void updateUVCView() {
        // 更新UI
        float ratio = (float) currentWidth / (float) currentHeight;
        mUVCCameraView.setAspectRatio(ratio);
        mUVCCameraView.setScaleY(ratio);
        mUVCCameraView.setScaleY(flipMode ? ratio : -ratio);
        mUVCCameraView.setScaleX(ratio);
        mUVCCameraView.setRotation(90);

        // Called for both UVC and accessory sources; it marks input as active and reopens the
        // built-in camera when cameraId is 0 or 1.
        Constant.isInput = true;
        if (cameraId < 2)
            startCamera();

        toggleButtons(true);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open control panel and only leaves the activity on a second press.
        if (findViewById(R.id.cameraControl).getVisibility() == View.VISIBLE) {
            findViewById(R.id.cameraControl).setVisibility(View.GONE);
        } else {
            finish();
            Constant.isInput = false;
        }
    }

    private void setAlarm(int min) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        intent1.setClass(this, CameraVideoActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent1, 0);

        String channelId = "urgaze_default_id";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.spf_notify))
                .setContentIntent(activity)
                .setSmallIcon(R.drawable.ic_notify_app)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(false)
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;

        // 定时发布通知
        Intent notifyIntent = new Intent(this, NotificationPublisher.class);
        notifyIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        notifyIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long futureInMillis = System.currentTimeMillis() + min * 60 * 1000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC, futureInMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC, futureInMillis, pendingIntent);
        } else {
            am.set(AlarmManager.RTC, futureInMillis, pendingIntent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_view);

        // Listens for device rotation and turns the overlay layout upright or upside down;
        // onDestroy disables it.
        myOrientationListener = new MyOrientationListener(this);
        Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        myOrientationListener.enable();

        monitorBatteryState();

        // The writer has to exist before any frame callback runs, because they all query it.
        avWriter = new AVWriter(this);
        textureViewInt = findViewById(R.id.textureViewInt);
        textureViewInt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraManager.setFocus();
            }
        });
        // A tap on the built-in preview asks the camera to focus.
        textureViewInt.setSurfaceTextureListener(mSurfaceTextureIntListener);

        mUVCCameraView = this.findViewById(R.id.glVideoSurface);
        frameLayout = this.findViewById(R.id.raticon_layout);
        cameraImage = this.findViewById(R.id.cameraImage);

        imageButtonRecord = this.findViewById(R.id.floating_action_record);
        imageButtonSnapshot = this.findViewById(R.id.floating_action_snapshot);
        imageButtonSwitch = this.findViewById(R.id.floating_action_switch);
        imageButtonAdjust = this.findViewById(R.id.floating_action_adjust);
        imageButtonFlip = this.findViewById(R.id.floating_action_flip);
        imageButtonBrowser = this.findViewById(R.id.floating_action_browser);
        imageButtonClose = this.findViewById(R.id.floating_action_close);
        imageButtonBrowser.setOnClickListener(this);
        imageButtonRecord.setOnClickListener(this);
        imageButtonFlip.setOnClickListener(this);
        imageButtonSnapshot.setOnClickListener(this);
        imageButtonSwitch.setOnClickListener(this);
        imageButtonAdjust.setOnClickListener(this);
        imageButtonClose.setOnClickListener(this);
        Constant.isInput = true;

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.cameraControl).setVisibility(View.GONE);
            }
        });
        // Restores fixed brightness, contrast, sharpness and saturation on the UVC camera, then
        // reads them back into the sliders.
        findViewById(R.id.buttonReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UVCCamera camera = mUVCCamera;
                if (camera == null) return;
                camera.setBrightness(90);
                camera.setContrast(35);
                camera.setSharpness(85);
                camera.setSaturation(60);
                updateCameraControls();
            }
        });
        initHttp();
        initCameraControls();
        toggleButtons(false);

        // The render thread starts here and waits for frames for the whole life of the activity.
        nsDevice = new NS108XAccDevice(this);
        renderThread = new RenderThread();
        renderThread.start();

        // The same action string is registered in the filter below, so the permission reply
        // reaches deviceReceiver.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.talbevel.android.DemoKit.action.USB_PERMISSION"), 0);

        IntentFilter filter = new IntentFilter("com.talbevel.android.DemoKit.action.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(deviceReceiver, filter);

        // The monitor is created here but only reports devices between register() in onStart and
        // unregister() in onStop.
        mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
        List<DeviceFilter> list = DeviceFilter.getDeviceFilters(this, R.xml.device_filter);
        mUSBMonitor.setDeviceFilter(list);
    }

    /**
     * Requests the photo ad, tagged with arg2 1000 so that handler recognises the reply. Language
     * setting 3 maps to "en", 1 to "cn", and any other value to an empty string.
     */
    private void initHttp() {
        Message msg = handler.obtainMessage();
        msg.arg2 = 1000;
        msg.setTarget(handler);

        int language = (Integer) ShareUtilss.getParam(this, "setManage", 1);
        String lang = "";
        if (language == 3) {
            lang = "en";
        } else if (language == 1) {
            lang = "cn";
        }
        API.getPhotoAd(msg, lang);
    }

    /**
     * Receives the ad reply on the main thread and loads its image URL into cameraImage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a success carrying the 1000 tag is handled.
            if (msg.what != API.REQUEST_SUCCESS) return;
            if (msg.arg2 == 1000) {
                PhotoAdBean ad = (PhotoAdBean) msg.obj;
                String url = ad.data.content;
                ImageUtils.loadImageNormal(CameraVideoActivity.this, url, cameraImage);
            }

        }
    };

    /**
     * Registers a battery-change receiver; onDestroy unregisters it.
     */
    private void monitorBatteryState() {
        batteryLevelRcvr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int rawLevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int level = -1;
                if (rawLevel >= 0 && scale > 0) {
                    level = 100 * rawLevel / scale;
                }
            }
        };

        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelRcvr, batteryLevelFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each start resets the accessory count and begins polling after one second, so an accessory
     * already plugged in is opened.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mDeviceCounts = 0;
        mHandler.postDelayed(mDeviceCheckRunnable, 1000);
        if (mUSBMonitor != null)
            mUSBMonitor.register();
    }

    /**
     * Stopping the activity closes every camera source and stops polling and USB monitoring;
     * onStart brings them back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mDeviceCheckRunnable);
        mDeviceCounts = 0;
        disconnected();
        if (mUSBMonitor != null) {
            mUSBMonitor.unregister();
        }
    }

    /**
     * The receivers are unregistered first so no callback starts new work during teardown.
     * renderThread.cancel() blocks until the thread ends, and only then are the queues cleared.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(deviceReceiver);
        unregisterReceiver(batteryLevelRcvr);
        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
        if (myOrientationListener != null) {
            myOrientationListener.disable();
        }

        // The render thread has to be stopped before the queues are cleared and the accessory
        // library is destroyed, because it reads from both.
        if (renderThread != null) {
            renderThread.cancel();
        }
        clearFrames();
        clearPoolFrames();
        nsDevice.onDestroy();
        super.onDestroy();
    }

    /**
     * Button dispatcher. Every button except browse and close first requires an open source, shown
     * by the no-device popup. Browse and close work at any time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_action_browser:
                // Check whether this app has write external storage permission or not.
                if (isScreenLocked(CameraVideoActivity.this)) {
                    finish();
                } else {
                    int writeExternalStoragePermission = ContextCompat.checkSelfPermission(CameraVideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // If do not grant write external storage permission.
                    if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        // Request user to grant write external storage permission.
                        ActivityCompat.requestPermissions(CameraVideoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
                    } else {
                        startActivity(new Intent(CameraVideoActivity.this, GalleryActivity.class));
                    }

                }
                break;
            case R.id.floating_action_record:
                //只在运动管连接下能截为图片
                if (deviceIsConnected()) {
                    showNoConnectDialog();
                    return;
                }

                // Toggles between snapshot mode 0 and record-ready mode 1. During recording (mode
                // 2) the press changes nothing.
                if (cameraMode == 0) {
                    cameraMode = 1;
                    imageButtonSnapshot.setImageResource(R.drawable.ic_action_record_start);
                    imageButtonRecord.setImageResource(R.drawable.ic_camera);
                } else if (cameraMode == 1) {
                    cameraMode = 0;
                    imageButtonSnapshot.setImageResource(R.drawable.ic_action_snapshot);
                    imageButtonRecord.setImageResource(R.drawable.ic_action_record);
                }
                break;
            case R.id.floating_action_snapshot:
                if (deviceIsConnected()) {
                    showNoConnectDialog();
                    return;
                }

                // The snapshot button acts by mode: it takes a picture in mode 0, toggles
                // recording in mode 1, and only stops recording in mode 2.
                if (cameraMode == 0) {
                    imageButtonSnapshot.setImageResource(R.drawable.ic_action_snapshot_on);
                    captureSnapshot();
                } else if (cameraMode == 1) {
                    if (isRecording())
                        stopRecord();
                    else
                        startRecord();
                } else {
                    if (isRecording())
                        stopRecord();
                }
                break;
            case R.id.floating_action_flip:
                //只在运动管连接下能切换正反板
                if (deviceIsConnected()) {
                    showNoConnectDialog();
                    return;
                }

                // Flips between normal and mirrored display; updateUVCView applies the sign of the
                // Y scale.
                if (flipMode) {
                    flipMode = false;
                    imageButtonFlip.setImageResource(R.drawable.ic_action_camera_flip_back);
                } else {
                    flipMode = true;
                    imageButtonFlip.setImageResource(R.drawable.ic_action_camera_flip);
                }
                updateUVCView();
                break;
            case R.id.floating_action_close:
                finish();
                break;
            case R.id.floating_action_switch:
                //只在运动管连接下能切换摄像头
                if (deviceIsConnected()) {
                    showNoConnectDialog();
                    return;
                }

                switchCamera();
                break;
            case R.id.floating_action_adjust:
                //只在运动管连接下能调节画面参数
                if (deviceIsConnected()) {
                    showNoConnectDialog();
                    return;
                }

                // Sliders are refreshed from the camera before the panel opens, so they show its
                // current values.
                updateCameraControls();
                boolean isSettingVisible = findViewById(R.id.cameraControl).getVisibility() == View.VISIBLE;
                findViewById(R.id.cameraControl).setVisibility(isSettingVisible ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * True while the keyguard is restricting input, as reported by KeyguardManager.
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }


    /**
     * Closes the built-in camera, then lets updateUVCView reopen it if the new cameraId selects
     * one.
     */
    private void restartCamera() {
        stopCamera();
        updateUVCView();
    }

    /**
     * Steps cameraId through 0, 1, 2 and back to 0, where 2 means the built-in camera is off. It
     * asks for camera permission first and returns if it is missing.
     */
    private void switchCamera() {
        // 检查摄像头权限
        String[] permissions = {Manifest.permission.CAMERA};
        for (String str : permissions) {
            if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{str}, PERMISSION_REQUEST);
                return;
            }
        }

        // The background and icon are chosen from the id being left: leaving 1 (going to off)
        // gives a black background and the back icon, any other step a transparent background and
        // the front icon.
        if (cameraId == 1) {
            findViewById(R.id.fab_btn_group).setBackgroundColor(getResources().getColor(R.color.colorBlack));
            imageButtonSwitch.setImageResource(R.drawable.ic_action_camera_back);
        } else {
            findViewById(R.id.fab_btn_group).setBackgroundColor(getResources().getColor(R.color.colorTrans));
            imageButtonSwitch.setImageResource(R.drawable.ic_action_camera_front);
        }
        if (++cameraId > 2) {
            cameraId = 0;
        }
        restartCamera();
    }

    /**
     * Opens the built-in camera now if its surface exists, or flags the surface listener to open
     * it when it appears.
     */
    private synchronized void startCamera() {
        findViewById(R.id.layout_int_camera).setVisibility(View.VISIBLE);
        if (hasSurface) {
            initCamera(textureViewInt.getSurfaceTexture());
        } else {
            requireCamera = true;
        }
    }

    /**
     * Called from UI and worker threads, so the view change is posted to the UI thread.
     */
    private synchronized void stopCamera() {
        // Recording stops first because the writer was opened for the frame width in effect, which
        // is doubled only while the built-in camera is open.
        stopRecord();
        if (cameraManager.isOpen()) {
            // The preview callback is cleared before stopping, so onPreviewFrame is not armed
            // again.
            cameraManager.requestPreviewFrame(null);
            cameraManager.stopPreview();
            cameraManager.closeDriver();
        }
        runOnUiThread(() -> findViewById(R.id.layout_int_camera).setVisibility(View.GONE));
    }

    /**
     * Opens the built-in camera at the external camera's resolution, so that its frames can match
     * the external ones in length for merging. A failure shows the message and closes the
     * activity.
     */
    private void initCamera(SurfaceTexture surface) {
        if (surface == null)
            throw new IllegalStateException("No SurfaceHolder provided");

        // A second call while the camera is open does nothing.
        if (cameraManager.isOpen())
            return;

        try {
            cameraManager.openDriver(surface, cameraId, currentWidth, currentHeight);
            cameraManager.camera.setDisplayOrientation(90);
            cameraManager.startPreview();
            // A preview frame is requested here, and onPreviewFrame asks for the next one each
            // time it runs.
            cameraManager.requestPreviewFrame(this);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Camera.Parameters params = cameraManager.getParameters();
        if (params == null) return;
        Camera.Size size = params.getPreviewSize();
        if (size == null) return;
        // The display is turned 90°, so the view ratio is height over width: 1280x720 gives
        // 0.5625.
        textureViewInt.setAspectRatio(1.0f * size.height / size.width);
    }

    /**
     * Sends one I420 frame to the encoder and fulfils at most one snapshot request. width and
     * height describe the frame as given, which is double width when merged.
     */
    private void processFrame(byte[] buffer, int width, int height) {
        // The encoder gets width*height*3/2 bytes from the start of the array, e.g. 2560*720*3/2 =
        // 2,764,800 for a merged frame.
        if (avWriter.isVideoEncoderOpened())
            avWriter.putFrame(buffer, 0, width * height * 3 / 2);

        // The size is checked without the lock as a cheap test, and the request is then removed
        // under the lock that captureSnapshot also uses.
        if (snapshots.size() > 0) {
            synchronized (snapshots) {
                final Snapshot snapshot = snapshots.remove();
                if (snapshot.saveI420Frame(buffer, width, height)) {
                    final String filename = snapshot.getSnapshotFileName();
                    fileSavedProcess(this, filename);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    CameraVideoActivity.this,
                                    getString(R.string.save) + "\"" + filename + "\"",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CameraVideoActivity.this, R.string.snapshot_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * The accessory path's counterpart of mUVCFrameCallback's recording branch. It uses
     * currentWidth and currentHeight, not the decoded size, and the activity's buffer field for
     * the merge.
     */
    private void onAoaFrame(byte[] YUVBuffer) {
        if (!bAoaCameraOpened) return;
        int datalen = YUVBuffer.length;

        if (!cameraManager.isOpen()) {
            if (avWriter.isVideoEncoderOpened() || snapshots.size() > 0)
                processFrame(YUVBuffer, currentWidth, currentHeight);

        } else {
            // While the built-in camera is open, accessory frames are not recorded or captured
            // until a built-in frame of the same length exists.
            if (bufferInt == null || bufferInt.length != datalen)
                return;

            if (avWriter.isVideoEncoderOpened() || snapshots.size() > 0) {
                if (buffer == null || buffer.length != 2 * datalen)
                    buffer = new byte[2 * datalen];
                synchronized (lrSync) {
                    YUVHelper.nativeStereoI420Frame(
                            buffer, YUVBuffer, bufferInt,
                            currentWidth, cameraId == 1 ? -currentHeight : currentHeight
                    );
                }

                processFrame(buffer, 2 * currentWidth, currentHeight);
            }
        }
    }

    /**
     * Runs for each requested built-in preview frame. The frame is converted only while recording
     * or while a snapshot is waiting; otherwise it only asks for the next frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (avWriter.isVideoEncoderOpened() || snapshots.size() > 0) {
            // The conversion happens under lrSync so a merge never reads a half-written bufferInt.
            synchronized (lrSync) {
                if (bufferInt == null || bufferInt.length != data.length) {
                    bufferInt = new byte[data.length];
                }
                Camera.Size sizeInt = camera.getParameters().getPreviewSize();
                YUVHelper.nativeNV21toI420(data, bufferInt, sizeInt.width, sizeInt.height);

                // For camera 1 the I420 frame is mirrored back into the camera's own array, and
                // bufferInt then refers to that array.
                if (cameraId == 1) {
                    YUVHelper.nativeI420Mirror(bufferInt, data, sizeInt.width, sizeInt.height);
                    bufferInt = data;
                }
            }
        }
        // Frames are requested one at a time, and the request stops once the camera is closed.
        if (cameraManager.isOpen())
            cameraManager.requestPreviewFrame(this);
    }

    /**
     * Brightness starts at 50 until updateCameraControls reads real values. All four sliders
     * report to this activity.
     */
    private void initCameraControls() {
        SeekBar sb1 = findViewById(R.id.seekBarBrightness);
        SeekBar sb2 = findViewById(R.id.seekBarContrast);
        SeekBar sb3 = findViewById(R.id.seekBarSharpness);
        SeekBar sb4 = findViewById(R.id.seekBarSaturation);
        sb1.setProgress(50);
        sb1.setOnSeekBarChangeListener(this);
        sb2.setOnSeekBarChangeListener(this);
        sb3.setOnSeekBarChangeListener(this);
        sb4.setOnSeekBarChangeListener(this);
    }

    /**
     * Asks the camera to refresh its parameters, then sets each slider to the value reported.
     * Nothing happens without a UVC camera.
     */
    private void updateCameraControls() {
        UVCCamera camera = mUVCCamera;
        if (camera == null) return;

        SeekBar sb1 = findViewById(R.id.seekBarBrightness);
        SeekBar sb2 = findViewById(R.id.seekBarContrast);
        SeekBar sb3 = findViewById(R.id.seekBarSharpness);
        SeekBar sb4 = findViewById(R.id.seekBarSaturation);

        camera.updateCameraParams();
        sb1.setProgress(camera.getBrightness());
        sb2.setProgress(camera.getContrast());
        sb3.setProgress(camera.getSharpness());
        sb4.setProgress(camera.getSaturation());
    }

    /**
     * While one row is being dragged, all other rows and the buttons become invisible and only
     * that row gets the dark overlay; visible=true restores the normal layout.
     */
    private void showCameraControlTableOtherRow(View viewExclude, boolean visible) {
        TableLayout table = findViewById(R.id.cameraControlTable);
        for (int i = 0, c = table.getChildCount(); i < c; i++) {
            View v = table.getChildAt(i);
            if (!v.equals(viewExclude)) {
                v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
        viewExclude.setBackgroundColor(visible ? Color.TRANSPARENT : getResources().getColor(R.color.black_deep_overlay));
        findViewById(R.id.cameraControl).setBackgroundColor(visible ? getResources().getColor(R.color.black_deep_overlay) : Color.TRANSPARENT);
        findViewById(R.id.cameraControlButtons).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        UVCCamera camera = mUVCCamera;
        // Only user drags are sent to the camera, so programmatic setProgress calls in
        // updateCameraControls do not write back.
        if (!fromUser || camera == null) return;

        switch (seekBar.getId()) {
            case R.id.seekBarBrightness:
                camera.setBrightness(progress);
                break;
            case R.id.seekBarContrast:
                camera.setContrast(progress);
                break;
            case R.id.seekBarSharpness:
                camera.setSharpness(progress);
                break;
            case R.id.seekBarSaturation:
                camera.setSaturation(progress);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        showCameraControlTableOtherRow((View) seekBar.getParent(), false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the sliders are reread from the camera so they show the values it reports.
        updateCameraControls();
        showCameraControlTableOtherRow((View) seekBar.getParent(), true);
    }


    /**
     * Explains which permission is missing and offers to open this app's settings page.
     */
    private void showPermissionDialog(String name) {
        new AlertDialog.Builder(CameraVideoActivity.this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle("缺少权限")
                .setMessage("使用当前功能缺少相应权限 \r\n请到设置 -> 权限中打开 [" + name + "] 权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for a single permission, so only the first entry is examined, and a
        // denial shows the dialog for that permission.
        if (requestCode == PERMISSION_REQUEST && permissions.length > 0) {
            String permission = permissions[0];
            switch (permission) {
                case Manifest.permission.CAMERA:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    showPermissionDialog(getResources().getString(R.string.camera_permission));
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    showPermissionDialog(getResources().getString(R.string.write_storage));
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    showPermissionDialog(getResources().getString(R.string.record_audio));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a daemon timer that adds one second every second, after a one-second delay, and shows
     * the count on the UI thread.
     */
    private void startRecTimer() {
        stopRecTimer();
        timer_count = 0;
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer_count++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView time_text = findViewById(R.id.textViewRecording);
                        time_text.setText(getRecordTimeCount());
                    }
                });
            }
        }, 1000, 1000);

        // Shown after stopRecTimer hid the label at the start of this method.
        findViewById(R.id.textViewRecording).setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the timer, resets the count and clears and hides the label. It touches views, so it
     * must run on the UI thread.
     */
    private void stopRecTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer_count = 0;

        TextView time_text = findViewById(R.id.textViewRecording);
        time_text.setText("");
        time_text.setVisibility(View.GONE);
    }

    /**
     * Keeps the overlay layout upright when the device is held normally or upside down.
     */
    class MyOrientationListener extends OrientationEventListener {

        public MyOrientationListener(Context context) {
            super(context);
        }

        public MyOrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int defaultOrientation = getResources().getConfiguration().orientation;
            // Only the upright (0–45 or above 315) and upside-down (135–225) ranges change the
            // rotation. Sideways angles and ORIENTATION_UNKNOWN (-1, device lying flat) keep the
            // last rotation.
            if ((orientation >= 0 && orientation < 45) || orientation > 315) {
                frameLayout.setRotation(0);
            } else if (orientation > 135 && orientation < 225) {
                frameLayout.setRotation(180);
            }
        }
    }
}
