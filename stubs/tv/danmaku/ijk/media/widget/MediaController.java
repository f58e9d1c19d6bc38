package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stands in for the ijk media widget's MediaController (not served): an overlay, hidden at first,
 * that shows the file name on top of its child views. show(timeout) shows it for that long (0:
 * until hidden); while "along show" is on it stays shown, and turning it off hides it.
 */
public class MediaController extends FrameLayout {

    private final TextView mFileName;
    private boolean mShowing;
    private boolean mAlongShow;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;
    private final Runnable mHide = this::hide;

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFileName = new TextView(context);
        mFileName.setTextColor(Color.WHITE);
        mFileName.setBackgroundColor(0x99000000);
        mFileName.setGravity(Gravity.CENTER);
        mFileName.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        addView(mFileName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setVisibility(GONE);
    }

    public void setFileName(String name) {
        mFileName.setText(name);
    }

    public void setAlongShow(boolean alongShow) {
        mAlongShow = alongShow;
        if (alongShow) {
            show(0);
        } else {
            hide();
        }
    }

    public void show(int timeout) {
        if (!mShowing) {
            mShowing = true;
            setVisibility(VISIBLE);
            if (mShownListener != null)
                mShownListener.onShown();
        }
        removeCallbacks(mHide);
        if (timeout != 0 && !mAlongShow)
            postDelayed(mHide, timeout);
    }

    private void hide() {
        if (mShowing && !mAlongShow) {
            mShowing = false;
            setVisibility(GONE);
            if (mHiddenListener != null)
                mHiddenListener.onHidden();
        }
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }
}
