/*
 * Shows a full-width two-button confirmation dialog with a message and reports which button was
 * pressed to a listener passed in with each showing. Layout and window attributes are set once in
 * the constructor, so showDialog only fills in texts and shows the dialog.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;

public class LiveCreaterExistDialog extends Dialog implements View.OnClickListener {
    private TextView mPositiveTv;
    private TextView mCancelTv;
    private Context mContext;
    private TextView mMessage;
    /**
     * Replaced on each showDialog call, so taps report to the listener of the latest showing.
     */
    private LiveDialogListener mListener;
    public LiveCreaterExistDialog(Context context) {
        super(context,R.style.dialog_style);
        mContext=context;
        init();
    }

    public LiveCreaterExistDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        mContext=context;
        init();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private void init(){
        setContentView(R.layout.live_creater_exit_dialog_view);
        Window win = this.getWindow();
        // Clearing the decor padding lets the MATCH_PARENT width below reach both screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // Touching outside closes the dialog without calling either listener method.
        setCanceledOnTouchOutside(true);

        mPositiveTv= (TextView) findViewById(R.id.tv_positive);
        mCancelTv= (TextView) findViewById(R.id.tv_cancel);
        mMessage = (TextView) findViewById(R.id.live_dialog_message);
        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    public void showDialog(int src, String message, String posString, String cancalString,LiveDialogListener listener) {
        mMessage.setText(message);
        // An empty or null label hides its button, so a one-button dialog passes only one label.
        if(StringUtil.isNotNull(posString))
            mPositiveTv.setText(posString);
        else
            mPositiveTv.setVisibility(View.GONE);
        if(StringUtil.isNotNull(cancalString))
            mCancelTv.setText(cancalString);
        else
            mCancelTv.setVisibility(View.GONE);
        this.mListener=listener;
        // Shown only when a context was supplied at construction.
        if(mContext!=null){
            show();
        }
    }
    public interface LiveDialogListener{
        public void cancleListener();
        public void posListener();
    }

    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog; closing it is left to the listener.
        if(v==mPositiveTv){
            mListener.posListener();
        }else if(v==mCancelTv){
            mListener.cancleListener();
        }
    }
}
