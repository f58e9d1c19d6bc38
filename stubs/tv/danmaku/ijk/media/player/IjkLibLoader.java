package tv.danmaku.ijk.media.player;

/** Stands in for ijkplayer's IjkLibLoader (ijkplayer-java, not served): loads a native library. */
public interface IjkLibLoader {
    void loadLibrary(String libName);
}
