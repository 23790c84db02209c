/*
 * Opens the first USB accessory listed by UsbManager and exposes input and output streams over its
 * single file descriptor. Opening and closing report connected or disconnected to the
 * NS108XAccDevice given at construction, and the stream getters return null until an open succeeds
 * and again after a close. State changes and getters are synchronized on this instance, so another
 * thread sees a matching set of descriptor and streams. Messages go to the optional Handler as
 * what 0, or to logcat when no Handler was given.
 */
package qualerex.com.ns108xalib;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 通过 UsbManager 打开 NS108X 配件，提供它的输入输出流
 */
public class Communicator {
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTED = 1;
    private static final String TAG = "Communicator";
    private final UsbManager usbManager;
    private final Handler handler;
    private final NS108XAccDevice device;
    private ParcelFileDescriptor fileDescriptor;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    public Communicator(Activity activity, NS108XAccDevice device) {
        this(activity, null, device);
    }

    public Communicator(Activity activity, Handler handler, NS108XAccDevice device) {
        this.usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        this.handler = handler;
        this.device = device;
    }

    /**
     * 打开第一个已授权的配件
     */
    public synchronized boolean openAccessory_plus() {
        // When already open, nothing is reopened and no second connected status is sent.
        if (fileDescriptor != null) return true;
        UsbAccessory[] accessories = usbManager == null ? null : usbManager.getAccessoryList();
        // Only the first accessory is tried, and only when permission is already held; nothing
        // here asks for it.
        if (accessories == null || accessories.length == 0 || !usbManager.hasPermission(accessories[0])) {
            return false;
        }
        fileDescriptor = usbManager.openAccessory(accessories[0]);
        if (fileDescriptor == null) {
            printLineToUI("openAccessory failed");
            return false;
        }
        FileDescriptor fd = fileDescriptor.getFileDescriptor();
        // Both streams share one descriptor, so closing fileDescriptor ends both.
        inputStream = new FileInputStream(fd);
        outputStream = new FileOutputStream(fd);
        device.sendConnStatus(STATUS_CONNECTED);
        return true;
    }

    public synchronized void closeAccessory_plus() {
        if (fileDescriptor == null) return;
        try {
            fileDescriptor.close();
        } catch (IOException e) {
            printLineToUI("close accessory: " + e);
        }
        // The fields are cleared and disconnect is reported even when close threw.
        fileDescriptor = null;
        inputStream = null;
        outputStream = null;
        device.sendConnStatus(STATUS_DISCONNECTED);
    }

    public synchronized FileInputStream getFileInputStream() {
        return inputStream;
    }

    public synchronized FileOutputStream getFileOutputStream() {
        return outputStream;
    }

    public void printLineToUI(String text) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 0, text));
        } else {
            Log.d(TAG, text);
        }
    }

    public void onDestroy() {
        closeAccessory_plus();
    }
}
