/*
 * Stand-in for the UVCCamera library's frame callback (com.serenegiant.usb), which is not served
 * by any registry: receives each preview frame.
 */
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
