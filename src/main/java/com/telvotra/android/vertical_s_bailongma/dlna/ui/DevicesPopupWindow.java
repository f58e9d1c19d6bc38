package com.telvotra.android.vertical_s_bailongma.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.dlna.content.DeviceItem;
import com.telvotra.android.vertical_s_bailongma.dlna.helper.DlnaHelper;

/**
 * The devices found on the network (DlnaHelper's list), at the bottom of the screen; a tap makes
 * that device the cast target and tells the listener.
 */
public class DevicesPopupWindow extends PopupWindow {
    /** The popup on screen, if any: it is refreshed as devices come and go. */
    private static DevicesPopupWindow sShown;
    private final Activity mActivity;
    private final ArrayAdapter<DeviceItem> mAdapter;
    private final DlnaHelper.DlnaChooseDeviceListener mListener;

    public DevicesPopupWindow(Context context, DlnaHelper.DlnaChooseDeviceListener listener) {
        // Focusable, so the popup takes key events and back dismisses it.
        super(new ListView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The context must be an Activity, or this cast throws; the popup is placed on its window.
        mActivity = (Activity) context;
        mListener = listener;
        // The adapter shows DlnaHelper's own list, not a copy: changes show only after
        // notifyDataSetChanged, which refresh() and showDialog() call.
        mAdapter = new ArrayAdapter<>(context, R.layout.item_dlna_device, DlnaHelper.getInstance().mDeviceItems);
        ListView list = (ListView) getContentView();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The target is set before the dismissal and before the listener runs, so chooseDevice
            // can read it.
            DlnaHelper.getInstance().mTargetDeviceItem = mAdapter.getItem(position);
            disMiss();
            if (listener != null) {
                listener.chooseDevice();
            }
        });
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Any dismissal clears sShown, so refresh() no longer reaches a popup that is off screen.
        setOnDismissListener(() -> sShown = null);
    }

    public static void refresh() {
        if (sShown != null) {
            sShown.mAdapter.notifyDataSetChanged();
        }
    }

    /** Whether this popup was built for the screen and the listener. */
    public boolean isFor(Context context, DlnaHelper.DlnaChooseDeviceListener listener) {
        // Identity, not equality: another screen or another listener needs its own popup.
        return mActivity == context && mListener == listener;
    }

    public void showDialog() {
        // The list may have changed while this popup was not shown, since refresh() only reaches
        // sShown.
        mAdapter.notifyDataSetChanged();
        sShown = this;
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void disMiss() {
        dismiss();
    }
}
