package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;

/** A view of the live room that plays gifts or effects one at a time, fed by RoomGiftsManager. */
public interface AbstractGiftView {

    /**
     * One gift at a time: a view that is showing one waits for stop before the next.
     */
    void showGift(ImExtUserInfo info);

    /** Ends the gift being shown; the manager then hands the view its next one. */
    void stop();

    void recycle();

    boolean isShowing();
}
