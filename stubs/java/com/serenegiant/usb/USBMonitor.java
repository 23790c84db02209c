/*
 * Stand-in for the UVCCamera library's USB monitor (com.serenegiant.usb), not served by any
 * registry. It watches UsbManager's device list once a second and reports the video devices that
 * pass the filter: onAttach when one appears, onConnect once permission is held (asking through a
 * permission broadcast when it is not), onDisconnect and onDettach when it goes away.
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    private final Context context;
    private final UsbManager usbManager;
    private final OnDeviceConnectListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DeviceFilter> filters = new ArrayList<>();
    private final List<UsbDevice> attached = new ArrayList<>();
    private final Map<UsbDevice, UsbControlBlock> connected = new HashMap<>();
    private boolean registered;

    private final Runnable deviceCheck = new Runnable() {
        @Override
        public void run() {
            List<UsbDevice> now = getDeviceList();
            for (UsbDevice device : now) {
                if (!attached.contains(device)) {
                    attached.add(device);
                    listener.onAttach(device);
                }
            }
            for (UsbDevice device : new ArrayList<>(attached)) {
                if (!now.contains(device)) {
                    attached.remove(device);
                    UsbControlBlock ctrlBlock = connected.remove(device);
                    if (ctrlBlock != null) {
                        listener.onDisconnect(device, ctrlBlock);
                        ctrlBlock.close();
                    }
                    listener.onDettach(device);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) return;
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                processConnect(device);
            } else {
                listener.onCancel(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.listener = listener;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public void setDeviceFilter(List<DeviceFilter> list) {
        filters.clear();
        filters.addAll(list);
    }

    public synchronized void register() {
        if (registered) return;
        registered = true;
        context.registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
        handler.post(deviceCheck);
    }

    public synchronized void unregister() {
        if (!registered) return;
        registered = false;
        handler.removeCallbacks(deviceCheck);
        context.unregisterReceiver(permissionReceiver);
        attached.clear();
    }

    public void destroy() {
        unregister();
        for (UsbControlBlock ctrlBlock : connected.values()) ctrlBlock.close();
        connected.clear();
    }

    /**
     * 已有权限时直接连接，否则向系统申请
     */
    public void requestPermission(UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            processConnect(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }

    /**
     * Calls onConnect at once on the calling thread, which is the main thread when the permission
     * broadcast arrives, whereas the library posts the connect to its own worker thread.
     */
    private void processConnect(UsbDevice device) {
        boolean createNew = !connected.containsKey(device);
        UsbControlBlock ctrlBlock = createNew ? new UsbControlBlock(usbManager, device) : connected.get(device);
        connected.put(device, ctrlBlock);
        listener.onConnect(device, ctrlBlock, createNew);
    }

    private List<UsbDevice> getDeviceList() {
        List<UsbDevice> list = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (filters.isEmpty()) {
                list.add(device);
                continue;
            }
            for (DeviceFilter filter : filters) {
                if (filter.matches(device)) {
                    list.add(device);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 打开的设备连接
     */
    public static class UsbControlBlock implements Cloneable {
        private final UsbManager usbManager;
        private final UsbDevice device;
        private UsbDeviceConnection connection;

        UsbControlBlock(UsbManager usbManager, UsbDevice device) {
            this.usbManager = usbManager;
            this.device = device;
            connection = usbManager.getDeviceList().containsValue(device) ? usbManager.openDevice(device) : null;
        }

        public UsbDevice getDevice() {
            return device;
        }

        boolean isOpen() {
            return connection != null;
        }

        @Override
        public UsbControlBlock clone() throws CloneNotSupportedException {
            return new UsbControlBlock(usbManager, device);
        }

        public synchronized void close() {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }
    }
}
