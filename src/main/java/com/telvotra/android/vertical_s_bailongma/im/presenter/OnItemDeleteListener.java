package com.telvotra.android.vertical_s_bailongma.im.presenter;

/** A chat row asks to delete its message. */
public interface OnItemDeleteListener {
    void onDeleteMsg(int position);
}
