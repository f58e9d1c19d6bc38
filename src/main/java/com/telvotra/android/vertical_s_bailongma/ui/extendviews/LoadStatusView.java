/*
 * Overlays a load state on a screen. setStatus maps one int code onto the visibility of the whole
 * view, the progress bar and the message text, and picks the message to show. The code is stored
 * so that a tap on the message can tell an empty result apart from the other failures. A tap
 * switches the view back to loading before the listener runs, so that the listener's reload can
 * set the next status itself.
 */
package com.telvotra.android.vertical_s_bailongma.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;

/**
 * Shows how a load went: 0 loading, 1 empty, 2 no network, 3 loaded (the view hides), 4 error. A
 * tap on the empty, no-network or error text goes to the listener set, or else to the screen, when
 * it is an OnLoadErrorListener.
 */
public class LoadStatusView extends FrameLayout implements View.OnClickListener {

    public interface OnLoadErrorListener {
        void onError();

        /**
         * Called when the tapped status was 1. onError handles every other tapped status.
         */
        void onEmptyError();
    }

    private final ProgressBar mLoadBar;
    private final TextView mStatusText;
    private int mStatus;
    private OnLoadErrorListener mListener;

    public LoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.include_load_status, this);
        mLoadBar = (ProgressBar) findViewById(R.id.pb_load_status);
        mStatusText = (TextView) findViewById(R.id.tv_load_status);
        mStatusText.setOnClickListener(this);
    }

    public void setOnLoadErrorListener(OnLoadErrorListener listener) {
        mListener = listener;
    }

    /**
     * Colours the whole overlay, not only the progress bar.
     */
    public void setLoadBarBackgroudColor(int color) {
        setBackgroundColor(color);
    }

    public void setStatus(int status, String refer) {
        mStatus = status;
        // Only 3 hides the view. Every other value, including an unknown one, shows it.
        setVisibility(status == 3 ? GONE : VISIBLE);
        mLoadBar.setVisibility(status == 0 ? VISIBLE : GONE);
        mStatusText.setVisibility(status == 0 || status == 3 ? GONE : VISIBLE);
        // Codes other than 1, 2 and 4 change no text, so the message set by the previous status
        // stays.
        if (status == 1) {
            mStatusText.setText(R.string.load_empty);
        } else if (status == 2) {
            mStatusText.setText(R.string.no_net_error);
        } else if (status == 4) {
            mStatusText.setText(R.string.load_error);
        }
    }

    @Override
    public void onClick(View v) {
        // An explicitly set listener wins over the hosting context.
        OnLoadErrorListener listener = mListener != null ? mListener
                : getContext() instanceof OnLoadErrorListener ? (OnLoadErrorListener) getContext() : null;
        // With no listener found, the tap changes nothing and the message stays.
        if (listener != null) {
            // This must be read before setStatus(0) overwrites mStatus.
            boolean empty = mStatus == 1;
            // This runs before the callback, so a status the listener sets right away is not
            // replaced by this loading state.
            setStatus(0, null);
            if (empty) {
                listener.onEmptyError();
            } else {
                listener.onError();
            }
        }
    }
}
