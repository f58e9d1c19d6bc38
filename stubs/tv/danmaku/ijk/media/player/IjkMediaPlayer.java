package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stands in for ijkplayer's IjkMediaPlayer (FFmpeg-based native player, not served): plays through
 * android.media.MediaPlayer, so there are no native libraries to load or profile. As in ijkplayer,
 * an error the listener does not handle is followed by completion (MediaPlayer does the same).
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private float mSpeed = 1f;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayer.setDataSource(context, uri);
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    /** FFmpeg's options (such as the probe size) mean nothing to MediaPlayer: they are dropped. */
    public void setOption(int category, String name, long value) {
    }

    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    /** As in ijkplayer, a new speed does not start a paused player: it takes it when it starts. */
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mPlayer.isPlaying())
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
        if (mSpeed != 1f)
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
    }

    public void pause() {
        mPlayer.pause();
    }

    public void seekTo(long msec) {
        // Narrowed to int for MediaPlayer, unlike ijkplayer's long seek: past Integer.MAX_VALUE ms
        // it wraps.
        mPlayer.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void release() {
        mPlayer.release();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        // Unlike ijkplayer, which skips a null listener, a null one here throws once the event
        // fires.
        mPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    /** The host's info codes are ijkplayer's: buffering start and end, first video frame. */
    public void setOnInfoListener(OnInfoListener listener) {
        mPlayer.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }
}
