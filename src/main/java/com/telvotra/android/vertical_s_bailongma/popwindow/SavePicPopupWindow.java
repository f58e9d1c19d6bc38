/*
 * Builds a full-width bottom sheet from pop_save_pic and shows it at the bottom of the activity's
 * window. The save and cancel views are public and get no click handlers here, so callers attach
 * them, call dismiss themselves and can check isShown.
 */
package com.telvotra.android.vertical_s_bailongma.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvotra.android.vertical_s_bailongma.R;

/**
 * A sheet at the bottom of the screen offering to save the picture, or to cancel.
 */
public class SavePicPopupWindow {

    /**
     * Callers attach click handlers to both views; this class reacts to neither.
     */
    public View mSavePic;
    public View mCancle;

    private final Activity mActivity;
    private final PopupWindow mPopupWindow;

    public SavePicPopupWindow(Context context) {
        // The context must be an Activity, whose decor view show uses as the anchor.
        mActivity = (Activity) context;
        View root = LayoutInflater.from(context).inflate(R.layout.pop_save_pic, null);
        mSavePic = root.findViewById(R.id.tv_save_pic);
        mCancle = root.findViewById(R.id.tv_cancle);
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void show() {
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean isShown() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
