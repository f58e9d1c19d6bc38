package tv.danmaku.ijk.media.player;

/**
 * Stands in for ijkplayer's IMediaPlayer (ijkplayer-java, not served): the error code and the
 * listeners the app's player code uses.
 */
public interface IMediaPlayer {

    int MEDIA_ERROR_UNKNOWN = 1;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
