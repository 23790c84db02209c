/*
 * Stand-in for the UVCCamera library's preview size (com.serenegiant.usb), not served by any
 * registry.
 */
package com.serenegiant.usb;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
