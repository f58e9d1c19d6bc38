/*
 * Shows a red packet's text as a room gift view that starts hidden. The base showGift makes it
 * visible and schedules its stop; this class's stop hides it again before the base class detaches
 * it and tells RoomGiftsManager.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.view.AbsLiveFragmentChildView;

/** A red packet's text, in the room's layout; hidden while no red packet shows. */
public class LiveRedPackView extends AbsLiveFragmentChildView {

    private TextView mRedPackTv;

    public LiveRedPackView(Context context) {
        super(context);
        init();
    }

    public LiveRedPackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveRedPackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors share this setup, so the view is the same whether it is built in code
     * or inflated.
     */
    private void init() {
        mRedPackTv = new TextView(getContext());
        mRedPackTv.setTextColor(Color.WHITE);
        mRedPackTv.setBackgroundColor(0xCCD32F2F);
        mRedPackTv.setPadding(24, 12, 24, 12);
        addView(mRedPackTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The view stays hidden until showGift, whose base call sets it to VISIBLE.
        setVisibility(GONE);
    }

    @Override
    public void showGift(ImExtUserInfo info) {
        super.showGift(info);
        mRedPackTv.setText(info.data);
    }

    @Override
    public void stop() {
        // The view hides first because the base stop removes it only from a container that
        // showGift added it to. A red packet view placed in a layout therefore stays in that
        // layout but is hidden.
        setVisibility(GONE);
        super.stop();
    }
}
