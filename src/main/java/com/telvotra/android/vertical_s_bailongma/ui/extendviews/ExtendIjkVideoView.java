/*
 * Wraps one IjkMediaPlayer at a time. setVideoURI releases any earlier player and builds a new
 * one. Until the new player's prepared callback sets mPrepared, start, pause and seekTo only
 * record what is wanted in mPlayWhenPrepared and mSeekWhenPrepared, and the callback then applies
 * them, seeking first and starting second. mPrepared is true only while mPlayer is non-null,
 * because release resets both, so the getters can guard on mPrepared alone. mHolder lets the
 * display attach whether the surface appears before or after the player.
 */
package com.telvotra.android.vertical_s_bailongma.ui.extendviews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.waqu.android.framework.utils.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;

/**
 * Video view over an IjkMediaPlayer: a new URI is opened at once and plays as soon as it is
 * prepared; start/pause/seekTo asked before that are kept until then. The picture goes to the
 * surface while there is one, a touch shows the media controller, and the player is released
 * when the view leaves the window. A URI that cannot even be opened is reported like a playback
 * error: to the error listener, then, unless that handled it, as completion.
 */
public class ExtendIjkVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Milliseconds the media controller stays shown after a touch.
     */
    private static final int CONTROLLER_TIMEOUT = 3000;

    private IjkMediaPlayer mPlayer;
    private SurfaceHolder mHolder;
    private boolean mPrepared;
    private boolean mPlayWhenPrepared;
    private long mSeekWhenPrepared;
    private MediaController mMediaController;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    public ExtendIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoURI(Uri uri) {
        // The old player is released first, which also clears mPrepared for the new URI.
        release();
        mPlayWhenPrepared = true;
        // Drops any seek that was recorded for the previous video.
        mSeekWhenPrepared = 0;
        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            // 0 stands for "no pending seek", so a request to seek to 0 before preparing is simply
            // not replayed.
            if (mSeekWhenPrepared != 0)
                seekTo(mSeekWhenPrepared);
            if (mPlayWhenPrepared)
                start();
        });
        mPlayer.setOnCompletionListener(mp -> {
            // After playback ends, a later start is needed to play again.
            mPlayWhenPrepared = false;
            if (mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(mp);
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            // Once an error occurs, start and seekTo go back to only recording, and the getters
            // report false and 0 until setVideoURI is called again.
            mPrepared = false;
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        });
        try {
            mPlayer.setDataSource(getContext(), uri);
            // The surface may not exist yet. In that case surfaceCreated attaches the display
            // later.
            if (mHolder != null)
                mPlayer.setDisplay(mHolder);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(e);
            // mPlayer stays assigned here while mPrepared remains false, so later calls only
            // record intent and never reach the failed player.
            if ((mOnErrorListener == null || !mOnErrorListener.onError(mPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0))
                    && mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(mPlayer);
        }
    }

    public void start() {
        mPlayWhenPrepared = true;
        // Before preparing, only the flag is set. The prepared callback calls this method again,
        // and the flag is then acted on.
        if (mPrepared)
            mPlayer.start();
    }

    public void pause() {
        mPlayWhenPrepared = false;
        // isPlaying checks mPrepared first, so this is a no-op with no player or an unprepared
        // one.
        if (isPlaying())
            mPlayer.pause();
    }

    public void seekTo(long msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // Only the latest request is kept. For example, seekTo(5000) followed by seekTo(9000)
            // before preparing seeks once, to 9000.
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public void setMediaController(MediaController controller) {
        mMediaController = controller;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null)
            mMediaController.show(CONTROLLER_TIMEOUT);
        // Every touch is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayer != null)
            mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display so the player no longer renders to a destroyed surface.
        mHolder = null;
        if (mPlayer != null)
            mPlayer.setDisplay(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After a detach, the view plays nothing until setVideoURI is called again.
        release();
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // This is reset even when there is no player, so mPrepared is never true while mPlayer is
        // null.
        mPrepared = false;
    }
}
