package com.talbevel.android.Encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * 把 I420 帧编码为 AVC；编码器不收 I420 时转为 NV12 送入
 */
public class MediaVideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 15;
    private final int width;
    private final int height;
    private boolean semiPlanar;
    private byte[] nv12;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
    }

    @Override
    void prepare() throws IOException {
        isEOS = false;
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        try {
            mediaCodec.configure(format(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (RuntimeException planarRefused) {
            mediaCodec.reset();
            mediaCodec.configure(format(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            semiPlanar = true;
        }
        mediaCodec.start();
        listener.onPrepared(this);
    }

    private MediaFormat format(int colorFormat) {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    /**
     * 送入一帧 I420（data 从 offset 起的 length 字节）
     */
    public void putFrameI420(byte[] data, int offset, int length) {
        if (!isCapturing || requestStop) return;
        if (semiPlanar) {
            if (nv12 == null || nv12.length != length) nv12 = new byte[length];
            int ySize = width * height, quarter = ySize / 4;
            System.arraycopy(data, offset, nv12, 0, ySize);
            for (int i = 0; i < quarter; i++) {
                nv12[ySize + 2 * i] = data[offset + ySize + i];
                nv12[ySize + 2 * i + 1] = data[offset + ySize + quarter + i];
            }
            data = nv12;
            offset = 0;
        }
        encode(data, offset, length, getPTSUs());
        frameAvailableSoon();
    }
}
