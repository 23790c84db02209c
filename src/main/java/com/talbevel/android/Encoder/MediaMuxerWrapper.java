package com.talbevel.android.Encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 把视频、音频编码器的输出写进一个 mp4。两个编码器都加好轨道后才开始写，都停了才结束
 */
public class MediaMuxerWrapper {
    private final MediaMuxer mediaMuxer;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;
    private int encoderCount;
    private int startedCount;
    private int stoppedCount;
    private boolean started;

    public MediaMuxerWrapper(Context context, String outputPath) throws IOException {
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void prepare() throws IOException {
        if (videoEncoder != null) videoEncoder.prepare();
        if (audioEncoder != null) audioEncoder.prepare();
    }

    public void startRecording() {
        if (videoEncoder != null) videoEncoder.startRecording();
        if (audioEncoder != null) audioEncoder.startRecording();
    }

    public void stopRecording() {
        if (videoEncoder != null) videoEncoder.stopRecording();
        if (audioEncoder != null) audioEncoder.stopRecording();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            videoEncoder = encoder;
        } else {
            audioEncoder = encoder;
        }
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    /**
     * 编码器加好轨道后调用；全部加好时开始写
     */
    synchronized boolean start() {
        startedCount++;
        if (startedCount == encoderCount) {
            mediaMuxer.start();
            started = true;
            notifyAll();
        }
        return started;
    }

    /**
     * 编码器结束时调用；全部结束时关闭文件
     */
    synchronized void stop() {
        stoppedCount++;
        if (stoppedCount == encoderCount) {
            if (started) mediaMuxer.stop();
            mediaMuxer.release();
            started = false;
        }
    }

    synchronized int addTrack(MediaFormat format) {
        return mediaMuxer.addTrack(format);
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (started) mediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }
}
