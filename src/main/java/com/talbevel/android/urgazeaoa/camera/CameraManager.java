/*
 * Wraps one legacy Camera behind synchronized methods so callers on different threads see one
 * consistent state. openDriver opens and configures the camera for NV21 preview into a
 * SurfaceTexture, startPreview and stopPreview keep the previewing flag in step, and
 * requestPreviewFrame or setFocus do something only while previewing. Calls must go open, start
 * preview, then request frames; closeDriver releases the camera and resets the flag so the cycle
 * can begin again.
 */
package com.talbevel.android.urgazeaoa.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

/**
 * 手机摄像头：预览到 SurfaceTexture，按次取预览帧（NV21）
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    /**
     * Assigned only after configuration succeeds; null means closed.
     */
    public Camera camera;
    private boolean previewing;

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * 打开 cameraId，预览尺寸取 width x height（不支持时取支持的最大尺寸）
     */
    public synchronized void openDriver(SurfaceTexture surface, int cameraId, int width, int height) throws IOException {
        Camera theCamera = Camera.open(cameraId);
        if (theCamera == null) {
            throw new IOException("camera " + cameraId + " not available");
        }
        try {
            Camera.Parameters parameters = theCamera.getParameters();
            Camera.Size chosen = null;
            // An exact width x height match wins; otherwise the largest area seen is kept. Asked
            // for 800x600 with only 640x480 and 1280x720 supported, 1280x720 is chosen.
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (size.width == width && size.height == height) {
                    chosen = size;
                    break;
                }
                if (chosen == null || size.width * size.height > chosen.width * chosen.height) chosen = size;
            }
            if (chosen != null) parameters.setPreviewSize(chosen.width, chosen.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            theCamera.setParameters(parameters);
            theCamera.setPreviewTexture(surface);
        } catch (IOException | RuntimeException e) {
            theCamera.release();
            throw e;
        }
        camera = theCamera;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 下一帧预览交给 callback，只一次；null 取消
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            // The callback fires once and must be requested again for each later frame.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized void setFocus() {
        if (camera == null || !previewing) return;
        try {
            // A RuntimeException from autoFocus is only logged, so callers need not handle focus
            // errors.
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            Log.w(TAG, "autoFocus: " + e);
        }
    }

    public synchronized Camera.Parameters getParameters() {
        // Null when the camera is closed.
        return camera == null ? null : camera.getParameters();
    }
}
