/*
 * Builds a scrollable strip of video frames and converts its scroll offset to a playback time.
 * initImages clears the strip, adds grey placeholder frames sized from the layout height, and
 * starts a background task that fills them in as frames are extracted; destroy cancels that task.
 * onMeasure pads the strip by half the view's width on each side, so both the first and the last
 * frame can reach the centre line drawn in dispatchDraw. onScrollChanged maps the offset linearly
 * onto the duration.
 */
package com.telvotra.android.vertical_s_bailongma.snap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The cover editor's frame strip: one frame a second of the video, MAX_FRAMES at most, taken in the
 * background, each as high as the strip (its layout height) and aspectRatio times as wide. A line
 * marks the strip's middle; scrolling reports the time there, from 0 at the first frame's left
 * edge to the video's end at the last one's right edge, and lifting the finger reports it too.
 */
public class VideoThumbSelecter extends HorizontalScrollView {

    public interface OnScrolledListener {
        void onScrolled(long time);

        void onScrollUp();
    }

    private static final int MAX_FRAMES = 10;

    private final LinearLayout mFrames;
    private final Paint mLinePaint = new Paint();
    private OnScrolledListener mListener;
    private long mDuration;
    private int mFramesWidth;
    private AsyncTask<Void, Object, Void> mTask;

    public VideoThumbSelecter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrames = new LinearLayout(context);
        addView(mFrames);
        setHorizontalScrollBarEnabled(false);
        mLinePaint.setColor(Color.RED);
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnScrolledListener(OnScrolledListener listener) {
        mListener = listener;
    }

    public void initImages(String videoPath, int durationSec, float aspectRatio) {
        mDuration = durationSec * 1000L;
        // At least one frame, even for a zero-length video, and never more than MAX_FRAMES: 25
        // seconds gives 10 frames, 4 seconds gives 4.
        int count = Math.max(1, Math.min(durationSec, MAX_FRAMES));
        // Reads the height from the layout params, so the strip must have a fixed pixel height
        // before this is called.
        int height = getLayoutParams().height;
        int width = (int) (height * aspectRatio);
        // The total scrollable length of the frames, which onScrollChanged divides by; it stays 0
        // until this runs, so no time is reported before then.
        mFramesWidth = count * width;
        mFrames.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView frame = new ImageView(getContext());
            frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.setBackgroundColor(Color.DKGRAY);
            mFrames.addView(frame, width, height);
        }
        mTask = new AsyncTask<Void, Object, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        // Frame i is taken at i * duration / count ms, converted to the
                        // microseconds getFrameAtTime expects, at the nearest sync frame. For 20 s
                        // and 10 frames, frame 3 is taken at 6,000 ms, which is 6,000,000 µs.
                        Bitmap frame = retriever.getFrameAtTime(i * mDuration / count * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            // Scaled on the worker thread to the placeholder's size, with each
                            // side at least 1 px because createScaledBitmap rejects a zero size.
                            publishProgress(i, Bitmap.createScaledBitmap(frame, Math.max(1, width), Math.max(1, height), true));
                        }
                    }
                    retriever.release();
                } catch (Exception ignored) {
                }
                return null;
            }

            // Runs on the UI thread; the index published with each bitmap picks the placeholder
            // child to fill.
            @Override
            protected void onProgressUpdate(Object... frame) {
                ((ImageView) mFrames.getChildAt((Integer) frame[0])).setImageBitmap((Bitmap) frame[1]);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void destroy() {
        if (mTask != null) {
            // cancel(true) interrupts the worker thread, and the extraction loop checks
            // isCancelled before each frame.
            mTask.cancel(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Half the view's width of padding on each side lets scroll 0 put the first frame's left
        // edge under the centre line, and the largest scroll put the last frame's right edge
        // there. With an odd width, the extra pixel goes to the right.
        mFrames.setPadding(width / 2, 0, width - width / 2, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null && mFramesWidth > 0) {
            // The scroll offset over the frames' width, times the duration. With 10 frames of 100
            // px and 10 s, an offset of 250 px reports 2,500 ms.
            mListener.onScrolled(Math.min(l, mFramesWidth) * mDuration / mFramesWidth);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scroll view handles the touch first; onScrollUp then follows any lifted finger,
        // whether or not the strip scrolled.
        boolean handled = super.onTouchEvent(ev);
        if (mListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            mListener.onScrollUp();
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Offset by the scroll so the line stays at the view's centre while the content moves
        // under it.
        canvas.drawLine(getScrollX() + getWidth() / 2f, 0, getScrollX() + getWidth() / 2f, getHeight(), mLinePaint);
    }
}
