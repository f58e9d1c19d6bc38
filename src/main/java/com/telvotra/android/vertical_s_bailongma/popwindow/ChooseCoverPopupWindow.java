/*
 * Inflates pop_choose_cover into a full-width bottom sheet and sends the clicks of all three of
 * its views to onClick, which first closes the sheet and then acts on the tapped view. The camera
 * choice is only handed to the listener registered with setOnSelectFromCameraListener. The gallery
 * choice starts an image picker, whose result arrives in the hosting activity's onActivityResult
 * with request code 129.
 */
package com.telvotra.android.vertical_s_bailongma.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telvotra.android.vertical_s_bailongma.R;

/**
 * A sheet at the bottom of the screen offering a cover from the camera (handed to the listener) or
 * from the gallery (picked for request 129 of the activity), or to cancel.
 */
public class ChooseCoverPopupWindow implements View.OnClickListener {

    public interface OnSelectFromCameraListener {
        void onSelectFromCamera();
    }

    private final Activity mActivity;
    private final PopupWindow mPopupWindow;
    private final View mCamera;
    private final View mGallery;
    private OnSelectFromCameraListener mCameraListener;

    public ChooseCoverPopupWindow(Context context) {
        // The cast requires an Activity, which both anchors the sheet and starts the picker.
        mActivity = (Activity) context;
        View root = LayoutInflater.from(context).inflate(R.layout.pop_choose_cover, null);
        mCamera = root.findViewById(R.id.tv_from_camera);
        mGallery = root.findViewById(R.id.tv_from_gallery);
        mCamera.setOnClickListener(this);
        mGallery.setOnClickListener(this);
        root.findViewById(R.id.tv_cancle).setOnClickListener(this);
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void setOnSelectFromCameraListener(OnSelectFromCameraListener listener) {
        mCameraListener = listener;
    }

    public void show() {
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so every tap closes the sheet, cancel included; cancel does
        // nothing more.
        mPopupWindow.dismiss();
        // With no listener registered, a camera tap only closes the sheet.
        if (v == mCamera && mCameraListener != null) {
            mCameraListener.onSelectFromCamera();
        } else if (v == mGallery) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            mActivity.startActivityForResult(intent, 129);
        }
    }
}
