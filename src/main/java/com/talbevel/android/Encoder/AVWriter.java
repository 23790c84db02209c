/*
 * Records video and audio into a file by creating a muxer wrapper, an optional video encoder and
 * an audio encoder, then preparing and starting recording. Callers open with a file name and frame
 * size, feed I420 frames through putFrame, and close, optionally passing a callback. Every encoder
 * reports to one shared listener that counts running encoders, and the callback runs when that
 * count drops to zero.
 */
package com.talbevel.android.Encoder;

import android.content.Context;
import android.util.Log;

public class AVWriter {
    public interface ClosedCallback {
        public void closedCallback();
    }
    private final Context context;
    private boolean bOpened = false;
    private String recordFileName;
    private MediaMuxerWrapper muxerWrapper;
    private MediaVideoEncoder videoEncoder;
    private MediaAudioEncoder audioEncoder;
    private ClosedCallback callback;

    public AVWriter(final Context context) {
        this.context = context;
    }

    /**
     * モジュールを開始する
     */
    private boolean _open(int width, int height) {
        // If any constructor or start step throws, bOpened stays false, the stack trace is printed
        // and false is returned.
        bOpened = false;
        try {
            muxerWrapper = new MediaMuxerWrapper(context, recordFileName);
            // An area of zero or less, such as 0x480, skips the video encoder, so only audio is
            // recorded and putFrame does nothing.
            if(width*height > 0)
                videoEncoder = new MediaVideoEncoder(muxerWrapper, mMediaEncoderListener, width, height);
            audioEncoder = new MediaAudioEncoder(muxerWrapper, mMediaEncoderListener);
            muxerWrapper.prepare();
            muxerWrapper.startRecording();
            bOpened = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean open(String _recordFileName, int width, int height) {
        this.recordFileName = _recordFileName;
        return _open(width, height);
    }

    public void putFrame(byte[] data, int offset, int length) {
        // The field is copied to a local so the null check and the call use the same reference
        // even if close clears the field in between.
        MediaVideoEncoder videoEncoder = this.videoEncoder;
        if(videoEncoder==null) {
            return;
        }
        videoEncoder.putFrameI420(data, offset, length);
    }

    public String getRecordFileName() {
        return recordFileName;
    }

    public boolean isOpened() {
        return bOpened;
    }

    public boolean isVideoEncoderOpened() {
        return (videoEncoder!=null) && bOpened;
    }

    public boolean isAudioEncoderOpened() {
        return (audioEncoder!=null) && bOpened;
    }

    public boolean close() {
        return close(null);
    }

    public boolean close(ClosedCallback _callback) {
        bOpened = false;
        // The callback is stored before stopRecording so it is already set when encoders report
        // that they have stopped.
        this.callback = _callback;

        MediaMuxerWrapper muxerWrapper = this.muxerWrapper;
        if (muxerWrapper!=null)
            muxerWrapper.stopRecording();

        audioEncoder = null;
        videoEncoder = null;

        return true;
    }

    /**
     * モジュール開始状態を報告するためのリスナー。
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener =  new MediaEncoder.MediaEncoderListener() {
        // Goes up once for each prepared encoder and down once for each stopped one. It is guarded
        // by the listener's own monitor.
        private int encoderCount = 0;

        @Override
        public void onPrepared(final MediaEncoder encoder) {
            synchronized(this) {
                encoderCount++;
            }
        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            int count;
            synchronized(this) {
                encoderCount--;
                count = encoderCount;
            }
            // With both encoders running, the first stop leaves 1 and returns here. The second
            // stop leaves 0 and goes on.
            if (count > 0) {
                return;
            }

            Log.w("AVWriter", "all encoder stopped");

            if(callback!=null) {
                callback.closedCallback();
                // Cleared after the call so a later stop cannot run it again.
                callback = null;
            }
        }
    };
}
