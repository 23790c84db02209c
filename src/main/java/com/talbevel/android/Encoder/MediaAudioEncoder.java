package com.talbevel.android.Encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 麦克风录音编码为 AAC
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int SAMPLES_PER_FRAME = 1024;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        isEOS = false;
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        new Thread(this::record, "AudioRecord").start();
    }

    private void record() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLES_PER_FRAME * 2 * 4));
        try {
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) return;
            byte[] buffer = new byte[SAMPLES_PER_FRAME * 2];
            audioRecord.startRecording();
            while (isCapturing && !requestStop && !isEOS) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    encode(buffer, 0, read, getPTSUs());
                    frameAvailableSoon();
                }
            }
            audioRecord.stop();
        } finally {
            audioRecord.release();
        }
    }
}
