/*
 * Stand-in for the UVCCamera library's camera (com.serenegiant.usb), a USB video device with a
 * native driver that no registry serves. It opens the device of a control block, offers 1280x720
 * and 640x480 (setSupportedSizes describes a camera with other sizes), and once started sends frames of the chosen size as I420 (w*h*3/2 bytes) to the
 * frame callback from its own thread, about 15 a second. The frames are a generated picture:
 * colour bars with a bar that moves, brightened or darkened by the brightness control.
 */
package com.serenegiant.usb;

import android.hardware.usb.UsbDevice;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class UVCCamera {
    public static final int FRAME_FORMAT_YUYV = 0;
    public static final int FRAME_FORMAT_MJPEG = 1;
    public static final int PIXEL_FORMAT_I420 = 6;
    private static List<Size> supportedSizes = Arrays.asList(new Size(1280, 720), new Size(640, 480));
    private static final byte[][] BARS_YUV = {{(byte) 235, (byte) 128, (byte) 128}, {(byte) 210, 16, (byte) 146},
            {(byte) 170, (byte) 166, 16}, {(byte) 145, 54, 34}, {106, (byte) 202, (byte) 222},
            {81, 90, (byte) 240}, {41, (byte) 240, 110}, {16, (byte) 128, (byte) 128}};

    private USBMonitor.UsbControlBlock ctrlBlock;
    private int width = 640;
    private int height = 480;
    private IFrameCallback frameCallback;
    private Thread previewThread;
    private int brightness = 50;
    /**
     * Contrast, sharpness and saturation are only clamped to 0..100 and stored. Unlike a real
     * camera's controls, they never change the frames, which use brightness alone.
     */
    private int contrast = 50;
    private int sharpness = 50;
    private int saturation = 50;

    /**
     * The sizes the attached camera offers.
     */
    public static void setSupportedSizes(List<Size> sizes) {
        supportedSizes = sizes;
    }

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null || !ctrlBlock.isOpen()) {
            throw new UnsupportedOperationException("open failed: device not opened");
        }
        this.ctrlBlock = ctrlBlock;
    }

    public UsbDevice getDevice() {
        return ctrlBlock == null ? null : ctrlBlock.getDevice();
    }

    public USBMonitor.UsbControlBlock getUsbControlBlock() {
        return ctrlBlock;
    }

    public List<Size> getSupportedSizeList() {
        return supportedSizes;
    }

    /**
     * @param frameFormat FRAME_FORMAT_YUYV or FRAME_FORMAT_MJPEG
     */
    public synchronized void setPreviewSize(int width, int height, int frameFormat) {
        boolean supported = false;
        for (Size size : supportedSizes) {
            supported |= size.width == width && size.height == height;
        }
        if (!supported || (frameFormat != FRAME_FORMAT_YUYV && frameFormat != FRAME_FORMAT_MJPEG)) {
            throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        if (callback != null && pixelFormat != PIXEL_FORMAT_I420) {
            throw new IllegalArgumentException("unsupported pixel format " + pixelFormat);
        }
        frameCallback = callback;
    }

    public synchronized void startPreview() {
        if (ctrlBlock == null || previewThread != null) return;
        previewThread = new Thread(this::previewLoop, "UVCPreview");
        previewThread.start();
    }

    public void stopPreview() {
        Thread thread;
        synchronized (this) {
            thread = previewThread;
            previewThread = null;
        }
        if (thread != null) {
            thread.interrupt();
            if (thread != Thread.currentThread()) {
                try {
                    thread.join(1000);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public synchronized void destroy() {
        stopPreview();
        ctrlBlock = null;
        frameCallback = null;
    }

    private void previewLoop() {
        int frameNo = 0;
        while (!Thread.currentThread().isInterrupted()) {
            IFrameCallback callback;
            byte[] frame;
            synchronized (this) {
                callback = frameCallback;
                frame = picture(width, height, frameNo++, brightness);
            }
            if (callback != null) callback.onFrame(ByteBuffer.wrap(frame));
            try {
                Thread.sleep(66);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * 8 条彩条，亮度条随帧号右移
     */
    private static byte[] picture(int w, int h, int frameNo, int brightness) {
        byte[] frame = new byte[w * h * 3 / 2];
        int moving = (frameNo * 8) % w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = (BARS_YUV[x * 8 / w][0] & 0xff) + (brightness - 50) * 2;
                if (Math.abs(x - moving) < 8) luma = 235;
                frame[y * w + x] = (byte) Math.max(16, Math.min(235, luma));
            }
        }
        int u = w * h, v = u + u / 4;
        for (int y = 0; y < h / 2; y++) {
            for (int x = 0; x < w / 2; x++) {
                byte[] bar = BARS_YUV[x * 16 / w];
                frame[u + y * (w / 2) + x] = bar[1];
                frame[v + y * (w / 2) + x] = bar[2];
            }
        }
        return frame;
    }

    /**
     * 把两帧 I420 左右拼成一帧（宽度加倍）；height 为负时右边一帧上下翻转
     */
    public static void nativeStereoI420Frame(byte[] dst, ByteBuffer left, byte[] right, int width, int height) {
        boolean flip = height < 0;
        int h = Math.abs(height);
        byte[] l = new byte[width * h * 3 / 2];
        ByteBuffer src = left.duplicate();
        src.rewind();
        src.get(l);
        int[][] planes = {{0, width, h}, {width * h, width / 2, h / 2}, {width * h * 5 / 4, width / 2, h / 2}};
        int dstOffset = 0;
        for (int[] p : planes) {
            for (int row = 0; row < p[2]; row++) {
                System.arraycopy(l, p[0] + row * p[1], dst, dstOffset + row * 2 * p[1], p[1]);
                int rightRow = flip ? p[2] - 1 - row : row;
                System.arraycopy(right, p[0] + rightRow * p[1], dst, dstOffset + row * 2 * p[1] + p[1], p[1]);
            }
            dstOffset += 2 * p[1] * p[2];
        }
    }

    public synchronized int getBrightness() {
        return brightness;
    }

    public synchronized void setBrightness(int brightness) {
        this.brightness = clamp(brightness);
    }

    public synchronized int getContrast() {
        return contrast;
    }

    public synchronized void setContrast(int contrast) {
        this.contrast = clamp(contrast);
    }

    public synchronized int getSharpness() {
        return sharpness;
    }

    public synchronized void setSharpness(int sharpness) {
        this.sharpness = clamp(sharpness);
    }

    public synchronized int getSaturation() {
        return saturation;
    }

    public synchronized void setSaturation(int saturation) {
        this.saturation = clamp(saturation);
    }

    /**
     * 从设备读回各调节值；这里的值就存在本对象里
     */
    public void updateCameraParams() {
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
