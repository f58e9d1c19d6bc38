/*
 * Plays a gesture-drawn gift. showGift sets the sender's comment, scales the gift's normalized
 * draw points to screen pixels, picks a logo by draw type, and hands the points and logo to a
 * LiveRandomShowView to animate. stop halts that animation after the base class stops.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.ScreenUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.im.model.DrawPoint;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.view.AbsLiveFragmentChildView;

import java.util.List;

/**
 * 手势礼物展示
 */
public class LiveShowGestureGiftView extends AbsLiveFragmentChildView {
    private TextView mGestureGifNameTv;
    private LiveRandomShowView randomShowView;
    private View mLogoView;

    public LiveShowGestureGiftView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_show_gesture_gift_view, this);
        mGestureGifNameTv = (TextView) findViewById(R.id.sender_name);
        randomShowView = (LiveRandomShowView) findViewById(R.id.live_random_show_view);
        mLogoView = findViewById(R.id.gift_logo);
    }

    public LiveShowGestureGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_show_gesture_gift_view, this);
        mGestureGifNameTv = (TextView) findViewById(R.id.sender_name);
        randomShowView = (LiveRandomShowView) findViewById(R.id.live_random_show_view);
        mLogoView = findViewById(R.id.gift_logo);
    }

    @TargetApi(11)
    public LiveShowGestureGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_live_show_gesture_gift_view, this);
        mGestureGifNameTv = (TextView) findViewById(R.id.sender_name);
        randomShowView = (LiveRandomShowView) findViewById(R.id.live_random_show_view);
        mLogoView = findViewById(R.id.gift_logo);
    }

    /**
     * Rewrites each DrawPoint in place: x is multiplied by the screen width, and y by the screen
     * width too (not the height) plus a 100 dp top offset. For example, on a 1080 px wide screen
     * where 100 dp is 300 px, (0.5, 0.2) becomes (540, 516). A list that was already scaled would
     * be scaled again.
     */
    private void calculatePoint(List<DrawPoint> pointList) {
        if (!CommonUtil.isEmpty(pointList)) {
            for (DrawPoint point : pointList) {
                point.x *= ScreenUtil.getScreenWidth(getContext());
                point.y = point.y * ScreenUtil.getScreenWidth(getContext()) + ScreenUtil.dip2px(getContext(), 100);
            }
        }
    }

    @Override
    public void showGift(ImExtUserInfo giftsExt) {
        super.showGift(giftsExt);
        mGestureGifNameTv.setText(giftsExt.drawComment);

        calculatePoint(giftsExt.pointList);

        int logoResId = R.drawable.ic_live_love_s;
        // drawType 1 uses the anthomaniac logo and every other value uses the love logo; the same
        // resource is set as the header background and passed to the random show view along with
        // the points.
        if (1 == giftsExt.drawType) {
            logoResId = R.drawable.ic_live_anthomaniac_s;
        }
        mLogoView.setBackgroundResource(logoResId);
        randomShowView.setPointList(giftsExt.pointList, logoResId);

        randomShowView.start();
    }

    @Override
    public void stop() {
        super.stop();
        randomShowView.stop();

    }

    @Override
    public void recycle() {

    }
}
