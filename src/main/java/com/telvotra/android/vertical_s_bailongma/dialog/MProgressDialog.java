package com.telvotra.android.vertical_s_bailongma.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class MProgressDialog {

    /** Shows a spinning progress dialog with the message; the caller cancels it. */
    public static ProgressDialog dialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // The back key does not close it, so the caller must dismiss it. context must be able to
        // show a window.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
