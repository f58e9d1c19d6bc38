package com.telvotra.android.vertical_s_bailongma.live.helper;

/**
 * The room's gift board, as the overlay drives it: whether the avatar show's shop shows on the
 * board, and which tab of the board was last asked for.
 */
public class LiveGiftHelper {

    private int mWaquShowShopVisibility;
    private String mBoardTab;

    public void setWaquShowShopVisiable(int visibility) {
        mWaquShowShopVisibility = visibility;
    }

    public void showGiftBoardView(String tab) {
        mBoardTab = tab;
    }
}
