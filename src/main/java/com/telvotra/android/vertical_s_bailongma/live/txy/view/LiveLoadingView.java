/*
 * Shows a spinning loading indicator over a cover image for a live stream. Every constructor
 * inflates the same layout through initView. setData then starts an endless rotation on the
 * indicator and loads the cover from the live item's thumbnail URL, falling back to its image URL.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;

public class LiveLoadingView extends RelativeLayout implements View.OnClickListener {

    private ImageView mLoadingView;
    private ImageView mCoverView;

    public LiveLoadingView(Context context) {
        super(context);
        initView();
    }

    public LiveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this as the root attaches the layout's children directly, so findViewById
     * finds both images. Setting a click listener makes the whole view clickable, so taps stop
     * here instead of reaching views underneath.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_loading_view,  this);
        mLoadingView = (ImageView) findViewById(R.id.loading_view);
        mCoverView = (ImageView)findViewById(R.id.cover_view);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    public void setData(Live data) {
        // Pivots of 0.5 relative to self spin the image about its own centre. Linear interpolation
        // over 1000 ms gives one even turn per second, repeated without end; each call starts a
        // fresh animation on the indicator.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        mLoadingView.startAnimation(rotateAnimation);
        // thumbnailUrl wins when both are set. If data is null or both URLs are empty, the cover
        // keeps whatever image it already had.
        if (data != null && StringUtil.isNotNull(data.thumbnailUrl)) {
            ImageLoaderUtil.loadImage(data.thumbnailUrl, mCoverView, R.drawable.transparent);
        } else if (data != null && StringUtil.isNotNull(data.imageUrl)){
            ImageLoaderUtil.loadImage(data.imageUrl, mCoverView, R.drawable.transparent);
        }
    }
}
