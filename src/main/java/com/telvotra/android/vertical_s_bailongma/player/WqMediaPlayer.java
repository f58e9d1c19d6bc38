/*
 * Keeps one MediaPlayerWrapper per path and three flags about it. mPrepared gates every query and
 * control, so they answer 0 or false and do nothing until the prepared callback has run.
 * mPlayWhenPrepared records the last start or pause, and mBuffering follows the buffering infos.
 * setProbesize and setLooping are read only by setVideoPath, so they must be called before it to
 * affect that path. Listeners always receive the wrapper rather than the raw player, and the
 * booleans that onInfo and onError return go back to the ijk player.
 */
package com.telvotra.android.vertical_s_bailongma.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.waqu.android.framework.utils.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over a MediaPlayerWrapper: a new path is opened at once and plays as soon as it is
 * prepared (start/pause asked before that are kept until then), looping when set. It tells its
 * listeners what the player reports, and counts as buffering between infos 701 and 702. A path
 * that cannot be opened is reported as an error.
 */
public class WqMediaPlayer extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnInfoListener {
        boolean onInfo(MediaPlayerWrapper mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayerWrapper mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayerWrapper mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayerWrapper mp, int what, int extra);
    }

    private MediaPlayerWrapper mPlayer;
    private SurfaceHolder mHolder;
    /**
     * True from the prepared callback until an error or stopPlayback. While it is true, mPlayer is
     * not null, since stopPlayback clears both.
     */
    private boolean mPrepared;
    /**
     * Starts each path as true. Only pause clears it, and only start sets it again.
     */
    private boolean mPlayWhenPrepared;
    private boolean mBuffering;
    private boolean mLooping;
    /**
     * 0 until setProbesize is called, and passed to the player as is.
     */
    private long mProbesize;
    private OnInfoListener mOnInfoListener;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;

    public WqMediaPlayer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public WqMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Bytes the player reads to find the streams before it decodes. */
    public void setProbesize(long probesize) {
        mProbesize = probesize;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setVideoPath(String path) {
        stopPlayback();
        // The wrapper is captured by the callbacks, so they report the wrapper they were made for.
        MediaPlayerWrapper wrapper = mPlayer = new MediaPlayerWrapper();
        IjkMediaPlayer player = wrapper.mIjkMediaPlayer;
        // Reset for each path, so a pause made on an earlier path does not hold this one.
        mPlayWhenPrepared = true;
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", mProbesize);
        player.setLooping(mLooping);
        player.setOnPreparedListener(mp -> {
            // The listener runs before the start check, so a pause() inside onPrepared clears
            // mPlayWhenPrepared and keeps playback from starting. isPlaying is still false then,
            // so that pause does not touch the player.
            mPrepared = true;
            if (mOnPreparedListener != null)
                mOnPreparedListener.onPrepared(wrapper);
            if (mPlayWhenPrepared)
                player.start();
        });
        player.setOnInfoListener((mp, what, extra) -> {
            // 701 sets buffering and 702 clears it; any other info code leaves the flag as it was.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END)
                mBuffering = what == IMediaPlayer.MEDIA_INFO_BUFFERING_START;
            return mOnInfoListener != null && mOnInfoListener.onInfo(wrapper, what, extra);
        });
        player.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(wrapper);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            // After an error, isPlaying, isBuffering and the position and duration queries answer
            // false or 0, and start no longer starts. The wrapper stays in mPlayer until the next
            // path or stopPlayback.
            mPrepared = false;
            return mOnErrorListener != null && mOnErrorListener.onError(wrapper, what, extra);
        });
        try {
            player.setDataSource(path);
            if (mHolder != null)
                player.setDisplay(mHolder);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(e);
            // Unlike player errors, this is reported synchronously inside setVideoPath, with a
            // wrapper whose player never prepared.
            if (mOnErrorListener != null)
                mOnErrorListener.onError(wrapper, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        mPlayWhenPrepared = true;
        // Before preparation this only records the wish; the prepared callback then starts the
        // player.
        if (mPrepared && !mPlayer.mIjkMediaPlayer.isPlaying())
            mPlayer.mIjkMediaPlayer.start();
    }

    public void pause() {
        mPlayWhenPrepared = false;
        // isPlaying covers both the unprepared and the released case, so pausing then just records
        // the wish.
        if (isPlaying())
            mPlayer.mIjkMediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.mIjkMediaPlayer.isPlaying();
    }

    public boolean isBuffering() {
        return mPrepared && mBuffering;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.mIjkMediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPrepared ? mPlayer.mIjkMediaPlayer.getDuration() : 0;
    }

    /** Stops and releases the player; a new path opens a new one. */
    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.mIjkMediaPlayer.release();
            mPlayer = null;
        }
        // Cleared even when no player existed, so queries stay safe to call at any time.
        mPrepared = false;
        mBuffering = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // A player opened before the surface existed is attached to it here.
        if (mPlayer != null)
            mPlayer.mIjkMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mPlayer != null)
            mPlayer.mIjkMediaPlayer.setDisplay(null);
    }
}
