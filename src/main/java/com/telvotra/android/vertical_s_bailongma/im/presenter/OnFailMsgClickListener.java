package com.telvotra.android.vertical_s_bailongma.im.presenter;

/** A chat row's failed message is to be sent again. */
public interface OnFailMsgClickListener {
    void onSendFailMsg(int position);
}
