/*
 * setAgent shows or hides the view from the live's guardianship and, on a tap, opens a dialog
 * naming the guardian's uid. The latest dialog is kept in mGuardDialog so that cancleGuardDialog
 * can close it from outside.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.waqu.android.framework.store.model.Live;

/** The live's guardian entry: shown when the live has a guardian; a tap tells who guards it. */
public class LiveBrokerView extends TextView {

    private LiveCreaterExistDialog mGuardDialog;

    public LiveBrokerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAgent(AvLiveActivity activity, Live live) {
        // With no guardianship the view is hidden and no tap listener is set.
        if (live.guardianship == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setText(R.string.live_guard);
        setOnClickListener(v -> {
            // Each tap builds a new dialog and overwrites the reference, so only the newest dialog
            // can be closed by cancleGuardDialog.
            mGuardDialog = new LiveCreaterExistDialog(activity);
            mGuardDialog.showDialog(-1, activity.getString(R.string.live_guard_by, live.guardianship.uid), "",
                    activity.getString(R.string.app_sure), new LiveCreaterExistDialog.LiveDialogListener() {
                        @Override
                        public void cancleListener() {
                            cancleGuardDialog();
                        }

                        @Override
                        public void posListener() {
                        }
                    });
        });
    }

    public void cancleGuardDialog() {
        // Does nothing before the first tap or once the dialog is no longer showing.
        if (mGuardDialog != null && mGuardDialog.isShowing()) {
            mGuardDialog.dismiss();
        }
    }
}
