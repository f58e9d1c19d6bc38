/*
 * Shows a horizontally scrolling strip of video frame thumbnails under a selection window, and
 * holds the sticker timing rows laid over that strip. The public init(File, ...) scales the strip
 * so that the window, which lasts at most the stored maximum record length, spans the screen
 * width. It then builds one tile per thumbnail slot and starts a background task that grabs frames
 * into the cache directory as numbered jpg files. Tiles load their images lazily: while frames are
 * being grabbed, every fifth frame triggers a pass over the visible tiles, and after grabbing ends
 * and on each scroll the visible tiles are loaded again.
 */
package com.telvotra.android.vertical_s_bailongma.snap.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ta.utdid2.android.utils.StringUtils;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.PrefsUtil;
import com.waqu.android.framework.utils.ScreenUtil;
import com.waqu.wqedit.WqEditInterface;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.snap.ui.SnapVideoEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself as the strip's fling listener, so scroll changes of the thumbnail strip arrive
 * in onFlingScrollChange.
 */
public class VideoEditSelectionView extends RelativeLayout implements HorizontalScrollViewEx.OnFlingListener {

    private HorizontalScrollViewEx mVideoThumbnailsBackground;
    private LinearLayout mVideoThumbnails;
    public SelectionView mVideoSelection;
    private RelativeLayout mSnapResSelect;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    private boolean mFirstFlingScrollChange = true;
    private int mStartTime;
    private int mEndTime;
    private String mVideoPath;
    private int mDuration;
    private boolean mPrepared;
    private String mThubmDir;
    /**
     * Set and cleared on the UI thread around the grabbing task; while it is true, checkLoadThumb
     * does nothing and a second loadThumb call starts no task.
     */
    private volatile boolean mThumbLoading;
    private SnapVideoEditActivity mContext;
    /**
     * Pixels per second of video, chosen so that the selection window's duration fills the screen
     * width.
     */
    private float mSecondWidth;
    private ArrayList<SnapResSelectView> mSnapResSelViewList;
    /**
     * Pixel width of the whole strip, which covers the full video length at mSecondWidth.
     */
    private int mMaxWidth;
    private int mThumbWidth;
    private int mThumbHeight;
    private int mWindowWidth;
    private ArrayList<Thumb> thumbs;
    private int maxDuration;
    private OnSwich30sListener mOnSwich30sListener;
    /**
     * True only while one native frame grab is running on the background thread; volatile so the
     * UI thread sees the current value.
     */
    private volatile boolean isGrabberImg;

    /**
     * One tile of the strip: the jpg it shows, its 1-based position in the strip and the video
     * time in ms at its left edge.
     */
    private static class Thumb {
        public boolean firstDraw;
        public String thumbPath;
        public int index;
        public int startTime;

        public Thumb(boolean firstDraw, String thumbPath, int index, int startTime) {
            this.firstDraw = firstDraw;
            this.thumbPath = thumbPath;
            this.index = index;
            this.startTime = startTime;
        }
    }

    public VideoEditSelectionView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the view is inflated in a
        // SnapVideoEditActivity, whose isEncoding and isFinishing state the loader reads.
        mContext = (SnapVideoEditActivity) context;
        init();
    }

    public VideoEditSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (SnapVideoEditActivity) context;
        init();
    }

    private void init() {
        mPrepared = false;
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_selection, this);
        // Stored preference in seconds, default 30, converted to ms; the public init may lower it
        // later to a shorter video's length.
        maxDuration = PrefsUtil.getCommonIntPrefs("sp_record_max", 30) * 1000;
        mVideoThumbnailsBackground = (HorizontalScrollViewEx) findViewById(R.id.video_thumbnails_background);
        mVideoThumbnails = (LinearLayout) findViewById(R.id.video_thumbnails);
        mSnapResSelect = (RelativeLayout) findViewById(R.id.snap_res_select);
        mVideoSelection = (SelectionView) findViewById(R.id.video_selection);
        mVideoThumbnailsBackground.setOnFlingListener(this);
    }

    /**
     * 获取开始时间
     */
    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    /**
     * 把时间按30s进行选择
     */
    private void set30sVideo(int duration, File thumbCacheDir) {
        // Example: screen width 1080 and a 30000 ms window give 36 px per second; a 60000 ms video
        // then gives mMaxWidth 60000 * 1080 / 30000 = 2160 px, twice the screen.
        mSecondWidth = mWindowWidth / (duration / 1000f);
        mMaxWidth = mDuration * mWindowWidth / duration;

        mStartTime = 0;
        mEndTime = duration;

        mVideoSelection.setEndTime(mEndTime);
        mVideoSelection.setMinRightMargin(0);
        mVideoSelection.setLeftMargin(0);
        mVideoSelection.setMargin(1);
        mVideoSelection.invalidate();

        // The listener is told before any thumbnails are rebuilt, once the window has been reset
        // to start at 0.
        if (mOnSwich30sListener != null) {
            mOnSwich30sListener.onChanged();
        }
        // Clearing the flag lets loadThumb start a new task for the rebuilt tiles.
        mThumbLoading = false;
        // With no cache directory, no tiles are built, and the view counts as prepared straight
        // away.
        if (thumbCacheDir == null) {
            mPrepared = true;
        } else {
            if (!thumbCacheDir.exists())
                thumbCacheDir.mkdirs();
            prepareThumbs(thumbCacheDir, mVideoPath);
        }

    }

    public boolean isGrabberImg() {
        return this.isGrabberImg;
    }

    /**
     * @param duration       总的视频时长
     * @param aspectRatio    宽高比
     */
    public void init(File thumbCacheDir, String videoPath, int duration, float aspectRatio) {
        // A repeat call for the same path after preparation is ignored. On the first call
        // mPrepared is false, so mVideoPath is not read while it is still null.
        if (mPrepared && mVideoPath.equals(videoPath)) {
            return;
        }
        mDuration = duration;
        mVideoPath = videoPath;
        mWindowWidth = ScreenUtil.getScreenWidth(mContext);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.snap_video_selection_height);
        // Tile width keeps the video's aspect ratio at the fixed strip height.
        mThumbWidth = (int) (mThumbHeight * aspectRatio);
        // The lowered value is stored in the field, so later calls keep the shorter limit even for
        // longer videos.
        if (duration < maxDuration) {
            maxDuration = duration;
        }
        set30sVideo(maxDuration, thumbCacheDir);
    }

    public void addSnapRes(StickerView stickerView) {
        if (mSnapResSelViewList == null) {
            mSnapResSelViewList = new ArrayList<>();
        }
        // Controllers are hidden before the new row is added to the list, so only the rows that
        // already existed are hidden.
        hideStickerController();
        // Each row overlays the full screen width and this view's current height, so it should be
        // called after layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext), getHeight());
        SnapResSelectView resSelectView = new SnapResSelectView(mContext);
        mSnapResSelect.addView(resSelectView, lp);
        mSnapResSelViewList.add(resSelectView);
        // The row receives the scroll view, the selection view and the pixels-per-second scale, so
        // it can map its position on the strip to video time.
        resSelectView.init(mVideoThumbnailsBackground, mVideoSelection, stickerView, mSecondWidth);
    }

    public void hideStickerController(){
        if (!CommonUtil.isEmpty(mSnapResSelViewList)) {
            for (SnapResSelectView resSelectView : mSnapResSelViewList) {
                if(resSelectView.mStickerView.isShowDrawController()){
                    resSelectView.mStickerView.setShowDrawController(false);
                }
            }
        }
    }

    public void hideOtherStickerController(StickerView stickerView){
        if (!CommonUtil.isEmpty(mSnapResSelViewList)) {
            for (SnapResSelectView resSelectView : mSnapResSelViewList) {
                if(resSelectView.mStickerView != stickerView && resSelectView.mStickerView.isShowDrawController()){
                    resSelectView.mStickerView.setShowDrawController(false);
                }
            }
        }
    }

    public void removeSnapRes(StickerView stickerView) {
        mSnapResSelect.removeView(stickerView.mResSelectView);
        mSnapResSelViewList.remove(stickerView.mResSelectView);
    }

    public void notifySnapRes(long position) {
        if (!CommonUtil.isEmpty(mSnapResSelViewList)) {
            for (SnapResSelectView resSelectView : mSnapResSelViewList) {
                // A sticker is visible only when position lies in its range, both ends included.
                resSelectView.mStickerView.setVisibility(resSelectView.mStartPos <= position && resSelectView.mEndPos >= position ? View.VISIBLE : View.GONE);
            }
        }
    }

    public List<StickerView> getStickers() {
        List<StickerView> stickerViews;
        if (CommonUtil.isEmpty(mSnapResSelViewList)) {
            // The empty case returns an immutable list; otherwise callers get a new list of the
            // current stickers.
            stickerViews = Collections.emptyList();
        } else {
            stickerViews = new ArrayList<>(mSnapResSelViewList.size());
            for (SnapResSelectView resSelectView : mSnapResSelViewList) {
                stickerViews.add(resSelectView.mStickerView);
            }
        }
        return stickerViews;
    }

    /**
     * 准备缩略图
     */
    private void prepareThumbs(File thumbCacheDir, String videoPath) {
        mThubmDir = thumbCacheDir.getPath();
        thumbs = new ArrayList<Thumb>();
        // Walks the strip in tile-width steps. Example: mMaxWidth 2160 and tile width 100 give
        // tiles at left 0 to 2100; at 2100 the end 2200 passes 2160, so the loop stops after 22
        // tiles and the last one is partial.
        for (int left = 0; ; left += mThumbWidth) {
            // Converts pixels back to ms; left 100 at 36 px/s gives 100 / 36 * 1000 = 2777 ms.
            int position = (int) (left / mSecondWidth * 1000);
            boolean firstDraw = left + mThumbWidth <= mMaxWidth + mThumbWidth;
            int index = thumbs.size() + 1;
            // The 1-based index names the file, the same naming the grabbing task uses when it
            // writes frames.
            String thumbPath = String.format(mThubmDir + "/%d.jpg", index);
            if (position > mDuration) {
                position = mDuration;
            }
            thumbs.add(new Thumb(firstDraw, thumbPath, index, position));
            if (left + mThumbWidth >= mMaxWidth) {
                break;
            }
        }
        // Tiles are created before grabbing starts, so the grab callbacks can find them among the
        // strip's children.
        loadVideoThumbImageView(thumbs, videoPath);
        loadThumb();
    }

    private boolean loadThumb() {
        boolean result = false;
        if (thumbs != null && !StringUtils.isEmpty(mVideoPath) && !mThumbLoading && !mContext.isEncoding) {
            mThumbLoading = true;
            result = true;
            // Frames are spread evenly over the whole video. Example: 22 tiles and 60000 ms give
            // 24 parts of 2500 ms each, so frames are taken at 100, 2600 and so on up to 57600 ms,
            // written as files 1 to 24.
            final int total = thumbs.size() + 2;
            new AsyncTask<Void, Void, Boolean>() {
                protected Boolean doInBackground(Void... args) {
                    boolean result = true;
                    if (mThubmDir != null && !mContext.isEncoding) {
                        int index = 1;
                        long len = mDuration;
                        long step = len / total;
                        for (long i = 100; i < len; i += step) {
                            // Checked before each frame, so the task returns early once the
                            // activity finishes or starts encoding.
                            if (mContext == null || mContext.isFinishing() || mContext.isEncoding) {
                                return false;
                            }
                            String imageUrl = String.format(mThubmDir + "/%d.jpg", index);
                            isGrabberImg = true;
                            WqEditInterface.getInstance().getOperation().grabberImageFromVideoFile(mVideoPath, i, 1, 5, imageUrl);
                            isGrabberImg = false;
                            // Every fifth frame, the visible tiles are refreshed on the UI thread,
                            // so images appear while grabbing goes on.
                            if (index % 5 == 0) {
                                if (mContext != null && !mContext.isEncoding) {
                                    mContext.runOnUiThread(() -> checkLoadGrabbedThumbs());
                                }
                            }
                            index++;
                        }
                        if (mContext.isEncoding) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The flag is cleared before checkLoadThumb runs, because that method returns
                    // at once while it is set.
                    mThumbLoading = false;
                    if (result) {
                        checkLoadThumb();
                    }
                }
            }.execute();
        }
        return result;
    }

    private void loadVideoThumbImageView(ArrayList<Thumb> thumbs, String videoPath) {
        if (thumbs != null && thumbs.size() > 0 && !TextUtils.isEmpty(videoPath)) {
            mVideoThumbnails.removeAllViews();
            int width = 0;
            for (Thumb thumb : thumbs) {
                VideoThumbImageView view = new VideoThumbImageView(getContext(), thumb.thumbPath, mWindowWidth, thumb.index, thumb.startTime);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
                // Tiles that fit whole are stretched to the tile size. The last partial tile gets
                // only the remaining width and is cropped; in the 2160 px example it is 2160 -
                // 2100 = 60 px wide.
                if (mThumbWidth + width <= mMaxWidth) {
                    lp.width = mThumbWidth;
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    lp.width = mMaxWidth - width;
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if (thumb.firstDraw) {
                    view.loadImage();
                }
                mVideoThumbnails.addView(view, lp);
                width += mThumbWidth;
            }
        }
        // Set even when no tiles were built, so a later init call for the same path returns at
        // once.
        mPrepared = true;
    }

    @Override
    public void onFlingScrollChange() {
        if (mVideoSelection.getCurrentWidth() <= 0 || !mPrepared) {
            return;
        }
        // The first scroll change after construction does not report progress; later ones report
        // mStartTime.
        if (mFirstFlingScrollChange) {
            mFirstFlingScrollChange = false;
        } else {
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(mStartTime);
            }
        }
        // Loads the tiles that scrolling has just brought into view.
        checkLoadThumb();
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public interface OnSeekBarChangeListener {
        public void onProgressChanged(int progress);
    }

    public interface OnSwich30sListener {
        public void onChanged();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    public void setOnSwich30sListener(OnSwich30sListener l) {
        mOnSwich30sListener = l;
    }

    /**
     * 检查加载缩略图
     */
    public void checkLoadThumb() {
        if (mVideoThumbnails == null || mThumbLoading) {
            return;
        }
        int scrollX = mVideoThumbnailsBackground.getScrollX();
        for (int i = 0; i < mVideoThumbnails.getChildCount(); i++) {
            VideoThumbImageView v = (VideoThumbImageView) mVideoThumbnails.getChildAt(i);
            if (v == null) {
                continue;
            }
            // Each tile's span comes from its 1-based index, not from the child's measured
            // position. Example: tile width 100 and scrollX 250 load tiles 3 through 14, whose
            // left edges are no more than 1330 for a 1080 px screen; tile 15 starts at 1400, so
            // the loop stops there.
            int right = v.getThumbIndex() * mThumbWidth;
            int left = right - mThumbWidth;
            if (right >= scrollX) {
                // Children are ordered left to right, so the first tile that starts past the
                // screen's right edge ends the scan.
                if (left > mWindowWidth + scrollX) {
                    return;
                }
                if (v.needLoad()) {
                    v.loadImage();
                }
            }
        }
    }

    private void checkLoadGrabbedThumbs() {
        if (mVideoThumbnails == null) {
            return;
        }
        int scrollX = mVideoThumbnailsBackground.getScrollX();
        for (int i = 0; i < mVideoThumbnails.getChildCount(); i++) {
            // The first and last children are skipped during grabbing. Unlike checkLoadThumb, this
            // method runs while mThumbLoading is set, and it also requires checkThumb() before
            // loading a tile.
            if (i > 0 && i < mVideoThumbnails.getChildCount() - 1) {
                VideoThumbImageView v = (VideoThumbImageView) mVideoThumbnails.getChildAt(i);
                if (v == null) {
                    continue;
                }
                int right = v.getThumbIndex() * mThumbWidth;
                int left = right - mThumbWidth;
                if (right >= scrollX) {
                    if (left > mWindowWidth + scrollX) {
                        return;
                    }
                    if (v.needLoad() && v.checkThumb()) {
                        v.loadImage();
                    }
                }
            }
        }
    }
}
