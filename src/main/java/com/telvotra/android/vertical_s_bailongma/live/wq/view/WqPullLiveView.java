/*
 * Keeps at most one IjkMediaPlayer at a time, plus the surface holder it should draw to. Because
 * the surface may be created before or after the player, the holder is remembered: a player made
 * earlier gets it in surfaceCreated, and a later one gets it in setVideoPath. Each listener field
 * is read when its event fires, not when the player is made, so a listener set after setVideoPath
 * still receives that player's events. stopPlayback releases the player and forgets it, which also
 * stops any error still posted for it.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.waqu.android.framework.utils.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a live stream: each setVideoPath starts a new player on the path and plays it as soon as it
 * is prepared; its events go to the listeners set on the view, a path that can't be opened as an
 * error, after the current call.
 */
public class WqPullLiveView extends SurfaceView implements SurfaceHolder.Callback {

    private IjkMediaPlayer mPlayer;
    private SurfaceHolder mHolder;
    private boolean mPlayLive;
    private int mBufferSize;
    private int mAspectRatio;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public WqPullLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Plays as a live: no seeking, from the newest data. */
    public void enablePlayLive(boolean playLive) {
        mPlayLive = playLive;
    }

    /** The seconds of stream buffered before playing. */
    public void setBufferSize(int seconds) {
        mBufferSize = seconds;
    }

    /** 1 fills the view, cropping the picture. */
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void setVideoPath(String path) {
        stopPlayback();
        // The lambdas below capture this local player, so the prepared callback starts the player
        // it belongs to even if mPlayer has moved on.
        IjkMediaPlayer player = new IjkMediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(mp -> {
            player.start();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        });
        // With no error listener set, the callback returns false, so the error is reported to the
        // player as not handled.
        player.setOnErrorListener((mp, what, extra) -> mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra));
        player.setOnInfoListener((mp, what, extra) -> mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra));
        try {
            // Any exception from opening or preparing is caught below, including a path the player
            // cannot use.
            player.setDataSource(getContext(), Uri.parse(path));
            if (mHolder != null) {
                player.setDisplay(mHolder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(e);
            // The error is posted, not called, so the listener runs only after setVideoPath
            // returns. The player == mPlayer check drops it if a later setVideoPath or
            // stopPlayback has replaced or cleared this player; for example, setVideoPath(bad)
            // then setVideoPath(good) reports nothing for bad.
            post(() -> {
                if (player == mPlayer && mOnErrorListener != null) {
                    mOnErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            // Releasing frees the native player, and clearing the field keeps surface callbacks
            // and posted errors from using it afterwards.
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // A player made before the surface existed is attached to it here.
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        // Detaching keeps the player from drawing into a surface that is going away; the next
        // surfaceCreated attaches it again.
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
