package com.telvotra.android.vertical_s_bailongma.snap.ui;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.snap.view.VideoEditSelectionView;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.waqu.android.framework.utils.LogUtil;

import java.io.File;
import java.util.Locale;

/**
 * Edits the video at the extra "video_path": its timeline of frames, where stickers get their time
 * ranges, and under it the stretch the timeline reports. A video whose length or size can't be
 * read closes the screen.
 */
public class SnapVideoEditActivity extends BaseActivity {

    /** While the edited video is encoded no more frames are taken; nothing here encodes yet. */
    public volatile boolean isEncoding;
    private VideoEditSelectionView mSelectionView;
    private TextView mRangeText;

    @Override
    public String getRefer() {
        return "psnap_edit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mSelectionView = new VideoEditSelectionView(this);
        root.addView(mSelectionView, LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.snap_video_selection_height));
        mRangeText = new TextView(this);
        root.addView(mRangeText);
        setContentView(root);
        String path = getIntent().getStringExtra("video_path");
        int duration;
        float aspectRatio;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            aspectRatio = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                    / Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retriever.release();
        } catch (Exception e) {
            LogUtil.e(e);
            finish();
            return;
        }
        mSelectionView.setOnSeekBarChangeListener(progress -> showRange());
        mSelectionView.setOnSwich30sListener(this::showRange);
        mSelectionView.post(() -> mSelectionView.init(new File(getCacheDir(), "snap_edit"), path, duration, aspectRatio));
    }

    private void showRange() {
        mRangeText.setText(String.format(Locale.US, "%.1fs - %.1fs", mSelectionView.getStartTime() / 1000f, mSelectionView.getEndTime() / 1000f));
    }
}
