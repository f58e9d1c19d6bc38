package com.telvotra.android.vertical_s_bailongma.player;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The ijk player of one video, as WqMediaPlayer hands it to its listeners. */
public class MediaPlayerWrapper {

    /**
     * One player per wrapper, made with it; WqMediaPlayer makes a new wrapper for each path.
     */
    public final IjkMediaPlayer mIjkMediaPlayer = new IjkMediaPlayer();

    public void setPlaybackSpeed(float speed) {
        mIjkMediaPlayer.setSpeed(speed);
    }
}
