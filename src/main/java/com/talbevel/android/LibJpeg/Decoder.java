/*
 * Java wrapper around a native JPEG decoder loaded from the jpeg-jni library and addressed by an
 * opaque handle. Callers create() it, pass compressed bytes to decodeToYUV, then read the size
 * with getWidth/getHeight and copy the YUV result into their own array with getYUVFrame; destroy()
 * or finalization releases the native side.
 */
package com.talbevel.android.LibJpeg;

public class Decoder {

    static {
        System.loadLibrary("jpeg-jni");
    }

    /**
     * Native handle, where 0 means there is nothing to free, so every call returns false or 0 or
     * does nothing before create() and after destroy().
     */
    private long id = 0;

    private native long createDecoder();
    private native void destroyDecoder(long id);
    private native boolean decodeFrameToYUV(long id, byte[] data, int len);
    private native int getDecodedWidth(long id);
    private native int getDecodedHeight(long id);
    private native void getDecodedYUVFrame(long id, byte[] out);

    public boolean hasCreated() {
        return id != 0;
    }

    public void create() {
        id = createDecoder();
    }

    @Override
    public void finalize() {
        destroy();
    }

    public synchronized void destroy() {
        if (id != 0) {
            destroyDecoder(id);
        }

        id = 0;
    }

    public synchronized boolean decodeToYUV(byte[] data, int len) {
        if (id == 0) {
            return false;
        }

        return decodeFrameToYUV(id, data, len);
    }

    public synchronized int getWidth() {
        if (id == 0) {
            return 0;
        }

        return getDecodedWidth(id);
    }

    public synchronized int getHeight() {
        if (id == 0) {
            return 0;
        }

        return getDecodedHeight(id);
    }

    public synchronized void getYUVFrame(byte[] out) {
        if (id == 0) {
            return;
        }

        getDecodedYUVFrame(id, out);
    }
}
