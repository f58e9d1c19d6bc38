/*
 * Lets the user pick a time range of a video on a horizontally scrolling strip of thumbnails
 * bounded by two draggable handles. The public init measures the strip, reads the video's rotation
 * and calls set30sVideo, which sizes the window so its width spans maxDuration and then lays out
 * the thumbnail views and starts a background task that grabs frames into the cache directory.
 * Touches on a handle pass through a GestureDetector to onLeftToRight or onRightToLeft, which move
 * that handle's margin. updateTimes turns the margins plus the strip's scroll offset into
 * mStartTime and mEndTime. Scroll changes arrive through onFlingScrollChange, which also loads
 * thumbnails that have become visible.
 */
package com.telvotra.android.vertical_s_bailongma.snap.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.PrefsUtil;
import com.waqu.android.framework.utils.ScreenUtil;
import com.waqu.wqedit.WqEditInterface;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.snap.ui.SnapVideoCropActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the strip's OnFlingListener and reports selection changes to an optional
 * OnSeekBarChangeListener.
 */
public class VideoCropSelectionView extends RelativeLayout implements HorizontalScrollViewEx.OnFlingListener {

    /**
     * Overlay that draws the selected range; its left and right margins are kept equal to the
     * handle margins, and its current width is the selected span in pixels.
     */
    public SelectionView mVideoSelection;
    private int mVideoRotation = 0;// 视频中保存的旋转角度
    /**
     * True from the start of a grab task until its onPostExecute; while set, loadThumb starts no
     * second task and checkLoadThumb does nothing.
     */
    private volatile boolean mThumbLoading;
    /**
     * Set once the thumbnail views are built, or at once when there is no cache directory;
     * updateTimes and onFlingScrollChange do nothing before then.
     */
    private boolean mPrepared;
    private LinearLayout mVideoThumbnails;
    private HorizontalScrollViewEx mVideoThumbnailsBackground;
    private ImageView mSeekLeft;
    private ImageView mSeekRight;
    private RelativeLayout.LayoutParams mSeekLeftLayoutParams;
    private RelativeLayout.LayoutParams mSeekRightLayoutParams;
    /**
     * Which handle is being dragged: set on that handle's ACTION_DOWN, and both are cleared on
     * ACTION_UP.
     */
    private boolean mLeftFocus;
    private boolean mRightFocus;

    /**
     * Both are in milliseconds.
     */
    protected int maxDuration;
    protected int minDuration;
    protected int mEndTime;
    protected int mStartTime;
    /**
     * Screen width minus mPaddingLeft on each side; this many pixels stand for maxDuration.
     */
    protected int mWindowWidth;
    protected int mThumbWidth;
    protected int mThumbHeight;
    /**
     * mMaxWidth is the whole video in pixels and mMinWidth is minDuration in pixels, both at the
     * mSecondWidth scale.
     */
    protected int mMaxWidth;
    protected int mMinWidth;
    protected int mPaddingLeft;
    /**
     * 一秒对应的宽度距离
     */
    protected float mSecondWidth;
    private GestureDetector mGestureDetector;
    private String mVideoPath;
    /**
     * Video length in milliseconds, compared directly with maxDuration.
     */
    private long mDuration;
    private SnapVideoCropActivity mContext;
    private String mThubmDir;
    private ArrayList<Thumb> thumbs;
    /**
     * Makes the first successful scroll update change the times without notifying the listener.
     */
    private boolean mFirstFlingScrollChange = true;
    /**
     * True only while one native grab call runs, so other threads can poll it through
     * isGrabberImg().
     */
    private volatile boolean isGrabberImg;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;


    public VideoCropSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException unless the hosting context is a SnapVideoCropActivity, whose
        // isEncoding flag and exchangeWh are used later.
        mContext = (SnapVideoCropActivity) context;
        init();
    }

    public VideoCropSelectionView(Context context) {
        super(context);
        mContext = (SnapVideoCropActivity) context;
        init();
    }


    /**
     * 获取起始时间
     */
    public int getStartTime() {
        return mStartTime;
    }

    /**
     * 获取结束时间
     */
    public int getEndTime() {
        return mEndTime;
    }

    /**
     * Selected length in milliseconds.
     */
    public int getVideoCutTime() {
        return mEndTime - mStartTime;
    }

    /**
     * 设置最大裁切时间 默认30秒
     */
    public void setMaxDuration(int maxDuration) {
        // Takes seconds and stores milliseconds; it only affects the layout if it is called before
        // init, which reads maxDuration.
        this.maxDuration = maxDuration * 1000;
    }

    public boolean isGrabberImg() {
        return isGrabberImg;
    }

    private void init() {
        mPrepared = false;
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_crop_selection, this);
        // Falls back to 30 s and 3 s when the preferences are unset.
        maxDuration = PrefsUtil.getCommonIntPrefs("sp_record_max", 30) * 1000;
        minDuration = PrefsUtil.getCommonIntPrefs("sp_record_min", 3) * 1000;
        mSeekLeft = (ImageView) findViewById(R.id.video_selection_seek_left);
        mSeekRight = (ImageView) findViewById(R.id.video_selection_seek_right);
        mVideoThumbnailsBackground = (HorizontalScrollViewEx) findViewById(R.id.video_thumbnails_background);
        mVideoThumbnails = (LinearLayout) findViewById(R.id.video_thumbnails);
        mVideoSelection = (SelectionView) findViewById(R.id.video_selection);

        // The strip calls onFlingScrollChange whenever its scroll position changes.
        mVideoThumbnailsBackground.setOnFlingListener(this);
        mSeekLeft.setOnTouchListener(mSeekOnTouchListener);
        mSeekRight.setOnTouchListener(mSeekOnTouchListener);
        mGestureDetector = new GestureDetector(getContext(), new VideoSelectionGestureListener(this));
        // These LayoutParams objects are edited in place and set on the handles again after each
        // drag.
        mSeekLeftLayoutParams = (RelativeLayout.LayoutParams) mSeekLeft.getLayoutParams();
        mSeekRightLayoutParams = (RelativeLayout.LayoutParams) mSeekRight.getLayoutParams();
    }

    private View.OnTouchListener mSeekOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Focus is recorded before the detector sees ACTION_DOWN, so onScroll already knows
            // which handle to move.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == mSeekLeft) {
                    mLeftFocus = true;
                    mSeekLeft.setPressed(true);
                } else if (v == mSeekRight) {
                    mRightFocus = true;
                    mSeekRight.setPressed(true);
                }
            }
            // An event the detector consumes ends here; otherwise only ACTION_UP is acted on,
            // releasing both handles and calling onProgressEnd.
            if (mGestureDetector != null && mGestureDetector.onTouchEvent(event))
                return true;
            else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (v == mSeekLeft) {
                            mSeekLeft.setPressed(false);
                        } else if (v == mSeekRight) {
                            mSeekRight.setPressed(false);
                        }
                        mLeftFocus = false;
                        mRightFocus = false;
                        if (mOnSeekBarChangeListener != null) {
                            mOnSeekBarChangeListener.onProgressEnd();
                        }
                        break;
                }
                // Claims every event so the handle keeps receiving the rest of its gesture.
                return true;
            }
        }
    };

    /**
     * Turns drags into handle moves; the weak reference keeps the detector from holding the view
     * alive.
     */
    private static class VideoSelectionGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final WeakReference<VideoCropSelectionView> mView;

        public VideoSelectionGestureListener(VideoCropSelectionView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets later move events reach onScroll.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float newX = e2.getX();
            float newY = e2.getY();
            float oldX = e1.getX();
            float oldY = e1.getY();
            // Both distances are measured from the first down event, so each call passes the whole
            // offset since the touch began; no movement at all goes to onRightToLeft with 0.
            distanceX = newX - oldX;
            distanceY = newY - oldY;
            VideoCropSelectionView view = mView.get();
            if (view != null) {
                if (newX > oldX) {
                    view.onLeftToRight(Math.abs((int) distanceX));
                } else {
                    view.onRightToLeft(Math.abs((int) distanceX));
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Resets the selection to the first duration milliseconds, with both handles at the window
     * edges, then sets up the thumbnails.
     */
    private void set30sVideo(int duration, File thumbCacheDir) {
        // Pixels per second, with the window always spanning duration milliseconds of video. Example: a
        // 340px window and duration = 30000 gives 340 / 30 = 11.33px per second.
        mSecondWidth = mWindowWidth / (duration / 1000.0f);
        // Whole-video width at this scale; with a 340px window, duration 30000 and mDuration 90000
        // this is 1020px.
        mMaxWidth = (int) (mDuration * mWindowWidth / duration);
        // With minDuration 3000 and the same scale this gives 34px; integer division truncates.
        mMinWidth = (minDuration * mWindowWidth / duration);
        mStartTime = 0;
        mEndTime = duration;
        mVideoSelection.setEndTime(mEndTime);
        mVideoSelection.setMinRightMargin(0);
        mVideoSelection.setLeftMargin(0);
        mVideoSelection.setRightMargin(0);
        mSeekLeftLayoutParams.leftMargin = 0;
        mSeekRightLayoutParams.rightMargin = 0;
        mSeekRight.setLayoutParams(mSeekRightLayoutParams);
        mVideoSelection.setMargin(mSeekLeft.getWidth());
        mVideoSelection.invalidate();
        mThumbLoading = false;
        // Without a cache directory no thumbnails are made and the view is ready at once.
        if (thumbCacheDir == null) {
            mPrepared = true;
        } else {
            if (!thumbCacheDir.exists()) {
                thumbCacheDir.mkdirs();
            }
            prepareThumbs(thumbCacheDir);
        }
    }

    public void init(File thumbCacheDir, String videoPath, long duration, float whRate) {
        //画面未初始化、或更换了视频初始化画面数据
        if (!mPrepared || !mVideoPath.equals(videoPath)) {
            // Needs the view to be measured: thumbnail height is this view's height and width
            // follows whRate, so 100px at 0.5625 gives 56px.
            mThumbHeight = getMeasuredHeight();
            mThumbWidth = (int) (mThumbHeight * whRate);
            mVideoPath = videoPath;
            mPaddingLeft = ScreenUtil.dip2px(mContext, 10);
            mWindowWidth = ScreenUtil.getScreenWidth(mContext) - mPaddingLeft * 2;
            mDuration = duration;
            // For a clip shorter than the maximum the window covers the whole clip, and mMaxWidth
            // then equals mWindowWidth.
            if (duration < maxDuration) {
                maxDuration = (int) duration;
            }
            // The rotation key needs API 17; if extraction or parsing throws, the rotation keeps
            // its previous value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    MediaMetadataRetriever metadata = new MediaMetadataRetriever();
                    metadata.setDataSource(mVideoPath);
                    mVideoRotation = Integer.parseInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    metadata.release();
                } catch (Exception ex) {
                    LogUtil.e(ex);
                }
            }
            //视频旋转了，所有相关数据重新表示
            if (mVideoRotation == 90 || mVideoRotation == 270) {
                int tempHeight = mThumbHeight;
                mThumbHeight = mThumbWidth;
                mThumbWidth = tempHeight;
                mContext.exchangeWh();
            }
            set30sVideo(maxDuration, thumbCacheDir);
        }
    }


    /**
     * 准备缩略图参数
     */
    private void prepareThumbs(File thumbCacheDir) {
        // Slot n, counted from 1, covers pixels (n-1)*mThumbWidth up to n*mThumbWidth and shows
        // the frame at its left edge.
        mThubmDir = thumbCacheDir.getPath();
        thumbs = new ArrayList<Thumb>();
        int left = 0;
        int width = mMaxWidth;
        do {
            boolean firstDraw = false;
            //缩略图时间位置
            long position = (long) (left / mSecondWidth * 1000);
            // Example at 11.33px per second and 56px slots: slot 2 starts at left 56, about 4941
            // ms.
            left = left + mThumbWidth;
            // Every slot that ends inside mMaxWidth is drawn at once; only a trailing partial slot
            // waits for checkLoadThumb.
            if (left <= width) {
                firstDraw = true;
            }
            int index = thumbs.size() + 1;
            // These names match the files loadThumb writes, so frame n lands in slot n's file.
            String thumbPath = String.format(mThubmDir + "/%d.jpg", index);
            if (position > mDuration) {
                position = mDuration;
            }
            thumbs.add(new Thumb(firstDraw, thumbPath, index, position));
        } while (left < mMaxWidth);
        // The views exist before grabbing starts, so the background task's periodic load calls
        // find them.
        loadVideoThumbImageView(thumbs);
        loadThumb();
    }


    /**
     * One slot: whether it loads when its view is built, its image file, its 1-based number and
     * its time in milliseconds.
     */
    private static class Thumb {
        public boolean firstDraw;
        public String thumbPath;
        public int index;
        public long startTime;

        public Thumb(boolean firstDraw, String thumbPath, int index, long startTime) {
            this.firstDraw = firstDraw;
            this.thumbPath = thumbPath;
            this.index = index;
            this.startTime = startTime;
        }
    }

    /**
     * Returns false, starting nothing, when there are no slots, no video path or a task already
     * running.
     */
    private boolean loadThumb() {
        if (thumbs != null && (!TextUtils.isEmpty(mVideoPath)) && !mThumbLoading) {
            mThumbLoading = true;
            // Divides the video into size + 2 steps, so the loop below may grab a few more frames
            // than there are thumbs. A duration shorter than total makes step 0 and the loop
            // never advances.
            final int total = thumbs.size() + 2;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // The task stops before the first frame and before each later one if the
                    // activity is encoding, and inside the loop also if it is finishing.
                    if (mThubmDir == null || mContext.isEncoding) {
                        return false;
                    }
                    int index = 1;
                    long len = mDuration;
                    long step = len / total;
                    String imageUrl = null;
                    // Frames start at 100 ms and advance by step; with mDuration 90000 and 20
                    // slots, total is 22, step is 4090 and grabs fall at 100, 4190, 8280 and so
                    // on.
                    for (long i = 100; i < len; i += step) {
                        if (mContext == null || mContext.isFinishing() || mContext.isEncoding) {
                            return false;
                        }
                        imageUrl = String.format(mThubmDir + "/%d.jpg", index);
                        // The flag brackets only the grab call itself.
                        isGrabberImg = true;
                        WqEditInterface.getInstance().getOperation().grabberImageFromVideoFile(mVideoPath, i, 1, 5, imageUrl);
                        isGrabberImg = false;
                        // Every fifth frame, visible views whose files now exist are loaded on the
                        // UI thread, so thumbnails appear while grabbing goes on.
                        if (index % 5 == 0) {
                            if (mContext != null && !mContext.isEncoding) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkLoadGrabbedThumbs();
                                    }
                                });
                            }
                        }
                        index++;
                    }
                    // A false result, meaning encoding began, skips the final load pass.
                    return !mContext.isEncoding;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Cleared before checkLoadThumb, which would do nothing while it is set.
                    mThumbLoading = false;
                    if (result) {
                        checkLoadThumb();
                    }
                }
            }.execute();
            return true;
        }
        return false;
    }


    /**
     * Builds a spacer of mPaddingLeft, one view per slot, then a second spacer, so the first and
     * last children are not thumbnails.
     */
    private void loadVideoThumbImageView(ArrayList<Thumb> thumbs) {
        if (thumbs != null && thumbs.size() > 0 && !TextUtils.isEmpty(mVideoPath)) {
            mVideoThumbnails.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mPaddingLeft, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView spacer = new TextView(mContext);
            mVideoThumbnails.addView(spacer, layoutParams);
            int width = 0;
            for (Thumb thumb : thumbs) {
                VideoThumbImageView view = new VideoThumbImageView(getContext(), thumb.thumbPath, mWindowWidth, thumb.index, thumb.startTime);
                layoutParams = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
                // The last slot is cut to what is left of mMaxWidth and center-cropped: with
                // 1020px and 56px slots, 18 full slots end at 1008 and the 19th gets 12px.
                if (mThumbWidth + width <= mMaxWidth) {
                    layoutParams.width = mThumbWidth;
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    layoutParams.width = mMaxWidth - width;
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if (thumb.firstDraw) {
                    view.loadImage();
                }
                mVideoThumbnails.addView(view, layoutParams);
                width += mThumbWidth;
            }
            layoutParams = new LinearLayout.LayoutParams(mPaddingLeft, ViewGroup.LayoutParams.WRAP_CONTENT);
            spacer = new TextView(mContext);
            mVideoThumbnails.addView(spacer, layoutParams);
        }
        // Set even when no views were built, so the view still counts as ready.
        mPrepared = true;
    }

    /**
     * 向右拖动
     *
     * @param distance 移动距离
     */
    private void onLeftToRight(int distance) {
        if (mLeftFocus) {
            if (mSeekLeftLayoutParams != null) {
                // Example: a 100px selection with mMinWidth 34 clamps a distance of 80 to 66.
                if (mVideoSelection.getCurrentWidth() - distance < mMinWidth) {
                    distance = mVideoSelection.getCurrentWidth() - mMinWidth;
                }
                // A selection already at the minimum width yields 0, so nothing moves and no
                // callback fires.
                if (distance > 0) {
                    mSeekLeftLayoutParams.leftMargin += distance;
                    mVideoSelection.setLeftMargin(mSeekLeftLayoutParams.leftMargin);
                    mSeekLeft.setLayoutParams(mSeekLeftLayoutParams);
                    updateTimes();
                    if (mOnSeekBarChangeListener != null) {
                        // The left handle reports the new start time and the right handle the new
                        // end time.
                        mOnSeekBarChangeListener.onProgressChanged(mStartTime);
                    }
                }
            }
        } else if (mRightFocus) {
            if (mSeekRightLayoutParams != null && mSeekRightLayoutParams.rightMargin > mVideoSelection.getMinRightMargin()) {
                if (mSeekRightLayoutParams.rightMargin - distance < mVideoSelection.getMinRightMargin()) {
                    distance = mSeekRightLayoutParams.rightMargin - mVideoSelection.getMinRightMargin();
                }
                if (distance != 0) {
                    mSeekRightLayoutParams.rightMargin -= distance;
                    mVideoSelection.setRightMargin(mSeekRightLayoutParams.rightMargin);
                    mSeekRight.setLayoutParams(mSeekRightLayoutParams);
                    updateTimes();
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onProgressChanged(mEndTime);
                    }
                }
            }
        }
    }

    /**
     * 向左拖动
     *
     * @param distance 移动距离
     */
    private void onRightToLeft(int distance) {
        if (mLeftFocus) {
            if (mSeekLeftLayoutParams != null && mSeekLeftLayoutParams.leftMargin > 0) {
                if (mSeekLeftLayoutParams.leftMargin - distance < 0) {
                    distance = mSeekLeftLayoutParams.leftMargin;
                }
                if (distance != 0) {
                    mSeekLeftLayoutParams.leftMargin -= distance;
                    mVideoSelection.setLeftMargin(mSeekLeftLayoutParams.leftMargin);
                    mSeekLeft.setLayoutParams(mSeekLeftLayoutParams);
                    updateTimes();
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onProgressChanged(mStartTime);
                    }
                }
            }
        } else if (mRightFocus) {
            if (mSeekRightLayoutParams != null) {
                if (mVideoSelection.getCurrentWidth() - distance < mMinWidth) {
                    distance = mVideoSelection.getCurrentWidth() - mMinWidth;
                }
                if (distance > 0) {
                    mSeekRightLayoutParams.rightMargin += distance;
                    mVideoSelection.setRightMargin(mSeekRightLayoutParams.rightMargin);
                    mSeekRight.setLayoutParams(mSeekRightLayoutParams);
                    updateTimes();
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onProgressChanged(mEndTime);
                    }
                }
            }
        }
    }

    /**
     * 更新时间
     */
    protected boolean updateTimes() {
        if (mVideoSelection.getCurrentWidth() > 0 && mPrepared) {
            int start = (int) ((mVideoSelection.getLeftMargin() + mVideoThumbnailsBackground.getScrollX()) * 1000 / mSecondWidth);
            int end = start + (int) (mVideoSelection.getCurrentWidth() * 1000 / mSecondWidth);
            if (mStartTime != start || mEndTime != end) {
                mStartTime = start;
                mEndTime = end;
                mVideoSelection.setEndTime(mEndTime);
                mVideoSelection.setStartTime(mStartTime);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFlingScrollChange() {
        if (mPrepared && updateTimes()) {
            if (mFirstFlingScrollChange) {
                mFirstFlingScrollChange = false;
            } else if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(mStartTime);
            }
            checkLoadThumb();
        }
    }

    public boolean isPrepared() {
        return mPrepared;
    }


    /**
     * Both callbacks take or follow times in milliseconds from the start of the video.
     */
    public interface OnSeekBarChangeListener {
        // 拖动监听事件
        public void onProgressChanged(int progress);

        // 选中时结束拖动监听
        public void onProgressEnd();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    /**
     * 判断VideoThumbImageView位置，执行延时加载
     */
    public void checkLoadThumb() {
        if (mVideoThumbnails != null && !mThumbLoading) {
            int scrollX = mVideoThumbnailsBackground.getScrollX();
            for (int i = 0; i < mVideoThumbnails.getChildCount(); i++) {
                if (i > 0 && i < mVideoThumbnails.getChildCount() - 1) {
                    VideoThumbImageView v = (VideoThumbImageView) mVideoThumbnails.getChildAt(i);
                    if (v != null) {
                        // Position comes from the slot number, not the child's layout, so slot 3
                        // at 56px spans 112 to 168 whatever the spacer width.
                        int right = v.getThumbIndex() * mThumbWidth;
                        int left = right - mThumbWidth;
                        if (right >= scrollX) {
                            if (left > scrollX + mWindowWidth) {
                                break;
                            }
                            if (v.needLoad()) {
                                v.loadImage();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 抓图过程中加载可见区域内已生成的缩略图
     */
    private void checkLoadGrabbedThumbs() {
        if (mVideoThumbnails != null) {
            int scrollX = mVideoThumbnailsBackground.getScrollX();
            for (int i = 0; i < mVideoThumbnails.getChildCount(); i++) {
                if (i > 0 && i < mVideoThumbnails.getChildCount() - 1) {
                    VideoThumbImageView v = (VideoThumbImageView) mVideoThumbnails.getChildAt(i);
                    if (v != null) {
                        int right = v.getThumbIndex() * mThumbWidth;
                        int left = right - mThumbWidth;
                        if (right >= scrollX) {
                            if (left > scrollX + mWindowWidth){
                                break;
                            }
                            // checkThumb is asked too, so a view loads only once its file has been
                            // written.
                            if (v.needLoad() && v.checkThumb()) {
                                v.loadImage();
                            }
                        }
                    }
                }
            }
        }
    }
}
