package com.telvotra.android.vertical_s_bailongma.snap.ui;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.snap.view.VideoCropSelectionView;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.ScreenUtil;

import java.io.File;
import java.util.Locale;

/**
 * Trims the video at the extra "video_path": its range selector, and under it the range the
 * selector reports and the video's size (width and height swap for a video turned a quarter).
 * A video whose length or size can't be read closes the screen.
 */
public class SnapVideoCropActivity extends BaseActivity implements VideoCropSelectionView.OnSeekBarChangeListener {

    /** While the trimmed video is encoded no more frames are taken; nothing here encodes yet. */
    public volatile boolean isEncoding;
    private VideoCropSelectionView mSelectionView;
    private TextView mRangeText;
    private int mVideoWidth;
    private int mVideoHeight;

    @Override
    public String getRefer() {
        return "psnap_crop";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mSelectionView = new VideoCropSelectionView(this);
        // The selector is 60dp high, full width.
        root.addView(mSelectionView, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 60));
        mRangeText = new TextView(this);
        root.addView(mRangeText);
        setContentView(root);
        String path = getIntent().getStringExtra("video_path");
        long duration;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // A missing key gives null, and parsing null throws, so an unreadable video ends up in
            // the catch below.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retriever.release();
        } catch (Exception e) {
            LogUtil.e(e);
            // Return so no listener is set and init never runs on a closed screen.
            finish();
            return;
        }
        mSelectionView.setOnSeekBarChangeListener(this);
        // Posted so init runs after the view's first layout, when its width is known.
        mSelectionView.post(() -> {
            // The ratio is width over height as a float: 1920x1080 gives 1.78.
            mSelectionView.init(new File(getCacheDir(), "snap_crop"), path, duration, mVideoWidth / (float) mVideoHeight);
            // The range text is filled once right after init, before any drag.
            onProgressEnd();
        });
    }

    /** The video is turned a quarter: its width is its height on screen and back. */
    public void exchangeWh() {
        // Calling it twice restores the size; the ratio already given to init does not change.
        int width = mVideoWidth;
        mVideoWidth = mVideoHeight;
        mVideoHeight = width;
    }

    @Override
    public void onProgressChanged(int progress) {
        // Every step of a drag refreshes the text, the same as its end.
        onProgressEnd();
    }

    @Override
    public void onProgressEnd() {
        // Locale.US keeps the decimal point a dot. Start 1500 ms, end 4000 ms, 1280x720 gives
        // "1.5s - 4.0s  1280x720".
        mRangeText.setText(String.format(Locale.US, "%.1fs - %.1fs  %dx%d", mSelectionView.getStartTime() / 1000f,
                mSelectionView.getEndTime() / 1000f, mVideoWidth, mVideoHeight));
    }
}
