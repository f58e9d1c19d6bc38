/*
 * Rebuilds the mic seat row from an OnLineMic. Each call clears the old rows and adds a text per
 * taken seat. A seat whose member may speak gets an endless scale pulse, which runs until
 * stopRippleAnimation or the next setMicInfo.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.live.model.OnLineMic;
import com.telvotra.android.vertical_s_bailongma.live.model.SeatMember;

/** The room's mic seats: one name per taken seat; a member who may speak pulses like a ripple. */
public class OnLineSeatMemberView extends LinearLayout {

    public OnLineSeatMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMicInfo(OnLineMic mic) {
        // Animations are cleared before the views are removed, so the old rows stop pulsing. A
        // null mic leaves the row empty.
        stopRippleAnimation();
        removeAllViews();
        if (mic == null) {
            return;
        }
        // Seats are listed in a fixed order: single, gold, silver, iron, oldUser. A member that is
        // null or has no uid is skipped, so the row has from 0 to 5 names.
        for (SeatMember member : new SeatMember[]{mic.single, mic.gold, mic.silver, mic.iron, mic.oldUser}) {
            if (member != null && member.uid != null) {
                TextView seat = new TextView(getContext());
                seat.setText(member.nickName != null ? member.nickName : member.uid);
                seat.setPadding(8, 4, 8, 4);
                addView(seat);
                if (member.isSpeak) {
                    // The pulse scales from 1 to 1.15 around the centre of the text. It takes 600
                    // ms each way and reverses forever.
                    ScaleAnimation ripple = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    ripple.setDuration(600);
                    ripple.setRepeatCount(Animation.INFINITE);
                    ripple.setRepeatMode(Animation.REVERSE);
                    seat.startAnimation(ripple);
                }
            }
        }
    }

    /**
     * Only the animations stop here; the seat views themselves stay in place.
     */
    public void stopRippleAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }
}
