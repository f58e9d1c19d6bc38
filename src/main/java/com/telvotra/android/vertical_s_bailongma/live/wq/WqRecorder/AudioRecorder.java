/*
 * Captures 44.1 kHz mono 16-bit microphone audio and sends it frame by frame through WqavSDK. The
 * constructor creates the AudioRecord. startRecorder sets both flags and starts a thread running
 * RecordTask, which reads 2048-byte frames until release clears isRecording from another thread;
 * the flags are volatile so the loop sees that change. Each frame is copied into one shared direct
 * buffer and sent with a running frame count, and the room listener is told when sending starts to
 * succeed.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq.WqRecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.waqu.android.framework.utils.LogUtil;
import com.waqu.libwqav.WqavSDK;
import com.telvotra.android.vertical_s_bailongma.live.txy.listener.OnRoomActionListener;

import java.nio.ByteBuffer;

/**
 *  录音
 */
public class AudioRecorder {
    // 录音采样率
    private static int sampleRateInHz = 44100;
    private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static int audioSource = MediaRecorder.AudioSource.MIC;

    private int mAudioBufSize = 0;
    private int audioSampleRate = 44100;//must same as AudioRecord init sample rate

    private volatile boolean isRecording;
    /**
     * Static, so the count is shared by all instances; RecordTask sets it back to 0 each time it
     * starts.
     */
    public static long audioBufSendCount = 0;
    public static double audioBufSendPerSec = 0;
    private boolean audioSendSuccess;
    private AudioRecord mAudioRecord;
    private volatile boolean mStarted;
    /**
     * Reused for every frame, and each write fills only the first 2048 bytes of its capacity.
     */
    private ByteBuffer liveABuf = ByteBuffer.allocateDirect(307200);

    protected OnRoomActionListener onRoomActionListener;

    public AudioRecorder() {
        initRecorder();
    }

    private void initRecorder() {
        // If the device rejects these settings, this is a negative error code, and RecordTask then
        // stops at its size check.
        mAudioBufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        try {
            mAudioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, mAudioBufSize);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void setOnRoomActionListener(OnRoomActionListener onRoomActionListener) {
        this.onRoomActionListener = onRoomActionListener;
    }

    public void startRecorder() {
        if (!isRecording) {
            isRecording = true;
            mStarted = true;
            new Thread(new RecordTask()).start();
        }
    }

    /**
     * Acts only while recording: clearing isRecording ends the read loop, then the AudioRecord is
     * stopped and released.
     */
    public void release() {
        if (isRecording) {
            mStarted = false;
            isRecording = false;
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
            }

        }
    }

    /**
     * 开启录制线程
     */
    private class RecordTask implements Runnable {
        final int MAX_BYTES_PER_FRAME = 2048;// buffer to get 2048 bytes whenever it is available

        @Override
        public void run() {
            if (!mStarted) {
                return;
            }

            // A device minimum buffer smaller than 2048 bytes ends the task without recording.
            if (MAX_BYTES_PER_FRAME > mAudioBufSize) {
                return;
            }

            // The flag is only read here: release() may already have cleared it.
            if (!isRecording) {
                return;
            }
            try {
                audioBufSendCount = 0;
                // At two bytes per sample, 44100 * 2 = 88200 bytes per second, and 88200 / 2048
                // gives about 43.07 frames per second.
                audioBufSendPerSec = audioSampleRate * 2 / (double) MAX_BYTES_PER_FRAME;
                byte[] audio_byte = new byte[MAX_BYTES_PER_FRAME];
                mAudioRecord.startRecording();
                while (isRecording) {
                    //从MIC保存数据到缓冲区
                    int bufferReadResult = mAudioRecord.read(audio_byte, 0, audio_byte.length);
                    // An error code (any negative result) skips the frame without sending it or
                    // advancing the counter.
                    if (bufferReadResult < 0) {
                        continue;
                    }
                    liveABuf.clear();
                    liveABuf.put(audio_byte, 0, audio_byte.length);
                    // The sample count is the bytes read divided by 2, so a full 2048-byte read
                    // gives 1024 samples.
                    int ret = WqavSDK.wqavSendLiveBuffer(liveABuf, bufferReadResult / 2, 0, audioBufSendCount, 2, true);

                    if (ret == 0) {
                        // Code 5 goes out only when sending changes from failing to succeeding,
                        // that is, on the first success or the first one after a failure.
                        if (!audioSendSuccess) {
                            if (null != onRoomActionListener) {
                                onRoomActionListener.onEndpointsUpdateInfo(5, null);
                            }
                        }
                        audioSendSuccess = true;
                    } else {
                        audioSendSuccess = false;
                    }
                    // On results 4 and -1 the counter stays the same, so the next frame is sent
                    // with the same count.
                    if (ret != 4 && ret != -1) {
                        audioBufSendCount++;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }
}
