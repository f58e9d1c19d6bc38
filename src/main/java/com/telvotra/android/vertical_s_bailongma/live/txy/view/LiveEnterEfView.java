/*
 * Plays a user-joined effect: a welcome line that slides in from the left above a car animation
 * whose length comes from the sender. Each showGift call builds a new CarEnterView and adds it to
 * the container, and stop releases it and clears the container, undoing what showGift added. The
 * superclass is told about each show and each stop.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.view.AbsLiveFragmentChildView;

/**
 * enter进入视图
 * <p>
 * Outdated view that plays the entrance effect for a user joining the room.
 */
@Deprecated
public class LiveEnterEfView extends AbsLiveFragmentChildView {
    /**
     * Kept from the constructor; the layout itself is inflated through getContext.
     */
    private Context mContext;

    /**
     * Non-null only between showGift and stop; stop uses it to tell whether there is anything to
     * tear down.
     */
    private CarEnterView mCarEnterView;
    private ValueAnimator mNameAnimator;
    private TextView mEnterName;//名字
    private TextView mEnterCodeTv;
    private View mEnterNameLv;
    private RelativeLayout mEnterViewContainer;
    private View mRootView;

    public LiveEnterEfView(Context context) {
        super(context);
        mContext=context;
        initView();
    }

    public LiveEnterEfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initView();
    }

    private void initView(){
        // Inflates into this view, so the lookups below all resolve inside the effect layout.
        mRootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.live_enteref_view, this);
        mEnterName = (TextView) mRootView.findViewById(R.id.enter_name);
        mEnterCodeTv = (TextView) mRootView.findViewById(R.id.enter_code);
        mEnterNameLv = mRootView.findViewById(R.id.enter_name_lv);
        mEnterViewContainer = (RelativeLayout) mRootView.findViewById(R.id.enter_view_container);
    }

    @Override
    public void showGift(ImExtUserInfo sender) {
        // A null sender skips the effect but is still passed to the superclass.
        if(sender==null){
            super.showGift(sender);
            return;
        }
        if(StringUtil.isNotNull(sender.nickName)){
            // Names longer than six characters are cut to six plus "...", and the shortened name
            // is written back onto sender, so later readers of that object see it too.
            sender.nickName =  sender.nickName.length()>6?sender.nickName.substring(0,6)+"...": sender.nickName;
            mEnterName.setText("欢迎"+sender.nickName+"进入了房间    ");
        }
        if(StringUtil.isNotNull(sender.prettyCode)){
            mEnterCodeTv.setText(sender.prettyCode);
            mEnterCodeTv.setVisibility(VISIBLE);
        }else{
            mEnterCodeTv.setVisibility(GONE);
        }

        // Slides the name row from 300 pixels left of its place to its place in one second at
        // constant speed.
        mNameAnimator = ValueAnimator.ofFloat(-300,0);
        mNameAnimator.setTarget(mEnterNameLv);
        mNameAnimator.setInterpolator(new LinearInterpolator());
        mNameAnimator.setDuration(1000);
        mNameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onAnimationUpdate(final ValueAnimator animation){
                mEnterNameLv.setTranslationX((float)animation.getAnimatedValue());
            }
        });

        // Uses the sender's lastDuration when positive, otherwise 3000 ms.
        mCarEnterView = new CarEnterView(getContext(), sender.lastDuration>0?sender.lastDuration:3*1000);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        mCarEnterView.setLayoutParams(layoutParams);
        mEnterViewContainer.addView(mCarEnterView);

        mNameAnimator.start();
        mCarEnterView.start();
        super.showGift(sender);
    }

    @Override
    public void stop() {
        if (mCarEnterView!=null){
            mCarEnterView.release();
            mCarEnterView = null;
            // isShowing is reset only when a car view existed; the superclass stop runs either
            // way.
            isShowing = false;
            mEnterViewContainer.removeAllViews();

        }
        super.stop();
    }

    /**
     * Nothing to free here; teardown happens in stop.
     */
    @Override
    public void recycle() {

    }
}
