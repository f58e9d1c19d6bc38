package com.telvotra.android.vertical_s_bailongma.live.control;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.telvotra.android.vertical_s_bailongma.live.wq.ks.Util;
import com.waqu.android.framework.utils.PrefsUtil;
import com.waqu.libwqav.WqavSDK;

import java.nio.ByteBuffer;

/**
 * Publishes the anchor's live to its publish URL through WqavSDK: the camera's frames, read into
 * the output buffer (RGBA, the camera's size), go out on sendData, while the microphone's audio
 * goes through the SDK on its own. With no network, frames are held back. The stream check tells
 * the room's handler (2) when nothing got out for 5 s.
 */
public class LivePublish {

    private static final long CHECK_INTERVAL = 5000;

    private static ByteBuffer sOutputBuffer;
    private static int sFrameWidth;
    private static int sFrameHeight;

    private final Handler mCheckHandler = new Handler(Looper.getMainLooper());
    private Handler mAvLiveHandler;
    private volatile boolean mNetAvailable = true;
    /** Starts as the anchor last set it in the control sheet. */
    private volatile boolean mMirror = PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true);
    private volatile long mSentFrames;
    /**
     * -1 so that the first check never reports, even when no frame has gone out yet, since the
     * count starts at 0.
     */
    private long mCheckedFrames = -1;

    public LivePublish(String publishUrl, int fps, boolean hardCodeAble, int bitRate, String tag) {
        WqavSDK.wqavInit(publishUrl);
    }

    /** The frame buffer of the camera's size, which the render reads each frame into. */
    public static synchronized ByteBuffer allocOutputBuffer(int width, int height) {
        if (sOutputBuffer == null || sFrameWidth != width || sFrameHeight != height) {
            // RGBA takes 4 bytes a pixel: 640 × 480 gives 1,228,800 bytes. It is made anew only
            // when the size changes, so a buffer taken before a size change is no longer the one
            // in use.
            sOutputBuffer = ByteBuffer.allocateDirect(width * height * 4);
            sFrameWidth = width;
            sFrameHeight = height;
        }
        return sOutputBuffer;
    }

    /** Puts the last frame into the 2D texture, so that the screen shows the frame as it is published. */
    public static synchronized void uploadOutputFrame(int textureId) {
        if (sOutputBuffer != null) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // glTexSubImage2D reads from the buffer's position, so the position is rewound first.
            sOutputBuffer.position(0);
            // Sub-image only overwrites, so the texture must already be at least sFrameWidth ×
            // sFrameHeight.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, sFrameWidth, sFrameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, sOutputBuffer);
        }
    }

    public ByteBuffer getOutputBuffer() {
        return sOutputBuffer;
    }

    /** Sends the frame in the output buffer, mirrored back when viewers are not to see it mirrored. */
    public void sendData() {
        ByteBuffer frame = sOutputBuffer;
        // With no network the frame is dropped, not queued, and not counted, so after 5 s the
        // check reports 2.
        if (frame == null || !mNetAvailable) {
            return;
        }
        if (!mMirror) {
            Util.mirror(frame, sFrameWidth, sFrameHeight);
        }
        // The count goes up only when the SDK answers 0, so the check treats failed sends as
        // nothing sent.
        if (WqavSDK.wqavSendLiveBuffer(frame, sFrameWidth * sFrameHeight, System.currentTimeMillis(), mSentFrames, 4, false) == 0) {
            mSentFrames++;
        }
    }

    public void setAvLiveHandler(Handler handler) {
        mAvLiveHandler = handler;
    }

    public void startCheckStream() {
        mCheckHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing sent since the last check, 5 s ago, tells the room 2. This repeats every
                // 5 s while the stream stays stuck.
                if (mSentFrames == mCheckedFrames && mAvLiveHandler != null) {
                    mAvLiveHandler.sendEmptyMessage(2);
                }
                mCheckedFrames = mSentFrames;
                // Reposts itself until destroy removes it. Calling startCheckStream twice runs two
                // checks.
                mCheckHandler.postDelayed(this, CHECK_INTERVAL);
            }
        }, CHECK_INTERVAL);
    }

    /** The network changed: 0 none, else a network to send on. */
    public void onNetChange(int netType) {
        mNetAvailable = netType != 0;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void destroy() {
        // The check is stopped first, so it cannot post 2 once the SDK is released.
        mCheckHandler.removeCallbacksAndMessages(null);
        WqavSDK.wqavRelease();
    }
}
