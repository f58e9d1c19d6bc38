package com.telvotra.android.vertical_s_bailongma.snap.ui;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.snap.view.StickerView;
import com.telvotra.android.vertical_s_bailongma.snap.view.VideoEditSelectionView;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.waqu.android.framework.utils.LogUtil;

import java.io.File;
import java.util.Locale;

/**
 * Edits the video at the extra "video_path": a frame for text stickers, the text and its add button,
 * its timeline of frames, where each sticker gets its time range, and under it the stretch the
 * timeline reports. A video whose length or size can't be read closes the screen.
 */
public class SnapVideoEditActivity extends BaseActivity implements StickerView.OnStickerTouchListener {

    /** While the edited video is encoded no more frames are taken; nothing here encodes yet. */
    public volatile boolean isEncoding;
    private VideoEditSelectionView mSelectionView;
    private TextView mRangeText;
    private RelativeLayout mStickerRlView;

    @Override
    public String getRefer() {
        return "psnap_edit";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mStickerRlView = new RelativeLayout(this);
        // Dark as the cover editor's poster, so the stickers' white text shows.
        mStickerRlView.setBackgroundResource(R.color.black);
        // Height 0 with weight 1: the sticker frame takes whatever height the input row, timeline
        // and range text leave.
        root.addView(mStickerRlView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout input = new LinearLayout(this);
        EditText text = new EditText(this);
        text.setHint(R.string.snap_text_hint);
        // Weight 1 lets the text field fill the row beside the button.
        input.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button add = new Button(this);
        add.setText(R.string.snap_add_text);
        // The text is read at tap time; an empty field still adds a sticker.
        add.setOnClickListener(v -> addSticker(text.getText().toString()));
        input.addView(add);
        root.addView(input);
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
            // Length in ms as an int. A missing key gives null, and parsing null throws, which is
            // caught below.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Width over height as floats: 720x1280 gives 0.5625.
            aspectRatio = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                    / Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retriever.release();
        } catch (Exception e) {
            LogUtil.e(e);
            finish();
            return;
        }
        // The range text changes only when the timeline reports a drag or a 30s switch; it is
        // empty until then.
        mSelectionView.setOnSeekBarChangeListener(progress -> showRange());
        mSelectionView.setOnSwich30sListener(this::showRange);
        // Posted so init runs after the timeline's first layout, when its width is known.
        mSelectionView.post(() -> mSelectionView.init(new File(getCacheDir(), "snap_edit"), path, duration, aspectRatio));
    }

    /** A text sticker in the middle of the frame, as the cover editor makes them, with its time range. */
    private void addSticker(String text) {
        StickerView sticker = new StickerView(this, true, mStickerRlView);
        sticker.setOnStickerTouchListener(this);
        sticker.resetText(text);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        mStickerRlView.addView(sticker, rl);
        // The sticker is also registered on the timeline, which gives it a time range; onDelete
        // removes it from both.
        mSelectionView.addSnapRes(sticker);
    }

    @Override
    public void onDelete(StickerView stickerView) {
        // Frame and timeline are kept in step: a sticker is removed from both.
        mStickerRlView.removeView(stickerView);
        mSelectionView.removeSnapRes(stickerView);
    }

    @Override
    public void onMoving(StickerView stickerView) {
    }

    @Override
    public void onClick(StickerView stickerView) {
        // Only the tapped sticker keeps its controls.
        mSelectionView.hideOtherStickerController(stickerView);
    }

    private void showRange() {
        // Milliseconds to seconds with one decimal: 12340 shows as "12.3s".
        mRangeText.setText(String.format(Locale.US, "%.1fs - %.1fs", mSelectionView.getStartTime() / 1000f, mSelectionView.getEndTime() / 1000f));
    }
}
