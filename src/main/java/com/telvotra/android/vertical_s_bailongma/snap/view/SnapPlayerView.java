package com.telvotra.android.vertical_s_bailongma.snap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.player.WqMediaPlayer;

import java.util.Locale;

/**
 * The snap's player: its video view and, as media controls, a thin progress line under it, shown
 * for good while "along show" is on, else toggled. Twice a second the line follows the playback,
 * and so does the page's time readout (a TextView tv_snap_time beside this view), when there is one.
 */
public class SnapPlayerView extends FrameLayout {

    public final WqMediaPlayer mVideoView;
    private final ProgressBar mProgress;
    private boolean mAlongShow;
    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            long duration = mVideoView.getDuration(), position = mVideoView.getCurrentPosition();
            // The line's max is 1000, so progress is in thousandths of the duration: 30000 ms of
            // 120000 gives 250. A duration of 0 or less (not yet known) shows 0 instead of
            // dividing by zero.
            mProgress.setProgress(duration <= 0 ? 0 : (int) (position * 1000 / duration));
            // The readout is looked up in the parent on every tick, so it is simply skipped while
            // this view has no parent or the page has no tv_snap_time.
            TextView time = getParent() == null ? null : ((View) getParent()).findViewById(R.id.tv_snap_time);
            if (time != null) {
                time.setText(format(position) + " / " + format(duration));
            }
            // Reposts itself every 500 ms, so it runs until removeCallbacks takes it off the
            // queue.
            postDelayed(this, 500);
        }
    };

    public SnapPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new WqMediaPlayer(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(1000);
        // A 3dp line pinned to the bottom, over the video.
        addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
    }

    private static String format(long ms) {
        // Minutes are not wrapped into hours, and seconds always take two digits: 125000 ms gives
        // "2:05" and 3725000 gives "62:05".
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    public WqMediaPlayer getVideoView() {
        return mVideoView;
    }

    public void registerOnInfoListener(WqMediaPlayer.OnInfoListener listener) {
        mVideoView.setOnInfoListener(listener);
    }

    public void registerOnPreparedListener(WqMediaPlayer.OnPreparedListener listener) {
        mVideoView.setOnPreparedListener(listener);
    }

    public void registerOnCompletionListener(WqMediaPlayer.OnCompletionListener listener) {
        mVideoView.setOnCompletionListener(listener);
    }

    public void registerOnErrorListener(WqMediaPlayer.OnErrorListener listener) {
        mVideoView.setOnErrorListener(listener);
    }

    public void setLooping(boolean looping) {
        mVideoView.setLooping(looping);
    }

    /**
     * Turning this off does not hide the line; it stays as it is until the next toggle.
     */
    public void setAlongShow(boolean alongShow) {
        mAlongShow = alongShow;
        if (alongShow) {
            mProgress.setVisibility(VISIBLE);
        }
    }

    public void toggleMediaControlsVisiblity() {
        if (!mAlongShow) {
            mProgress.setVisibility(mProgress.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }

    /** The video takes width x height, centred (mode 1, the one the app uses, fills that box). */
    public void setVideoSize(int width, int height, int mode) {
        mVideoView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    /** This view's own size, the black area behind the video. */
    public void setBackgroundSize(int width, int height) {
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        requestLayout();
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public boolean isBuffering() {
        return mVideoView.isBuffering();
    }

    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public void stopPlayback() {
        mVideoView.stopPlayback();
    }

    /** Stops playing and following it; the view is done with. */
    public void destroy() {
        // Also drops the pending tick, but a later attach would post it again.
        mVideoView.stopPlayback();
        removeCallbacks(mUpdate);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Following starts on attach, so there is one tick chain per attachment.
        post(mUpdate);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks on detach, so they do not keep running for a view off screen.
        removeCallbacks(mUpdate);
    }
}
