/*
 * A Dialog without the platform title bar, whose title, message and two buttons come from
 * dialog_common. Every setter goes through setText, which fills the view, makes it visible and
 * attaches a listener when one is given. A part never set keeps the visibility it has in the
 * layout. Setters should run before showDialog or showHtmlDialog, and showHtmlDialog converts
 * whatever message was set before it is called.
 */
package com.telvotra.android.vertical_s_bailongma.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;

/**
 * The app's question dialog: a title, a message and up to two buttons. Only what is set is
 * shown; a button runs its listener and leaves closing the dialog to it (hideDialog).
 */
public class CommonDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mPositive;
    private final TextView mCancel;

    public CommonDialog(Context context) {
        super(context);
        // Android requires this call before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        mTitle = (TextView) findViewById(R.id.tv_dialog_title);
        mMessage = (TextView) findViewById(R.id.tv_dialog_message);
        mPositive = (TextView) findViewById(R.id.tv_dialog_positive);
        mCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
    }

    public void setTitle(String title) {
        setText(mTitle, title, null);
    }

    public void setMessage(String message) {
        setText(mMessage, message, null);
    }

    public void setPositiveListener(String text, View.OnClickListener listener) {
        setText(mPositive, text, listener);
    }

    public void setPositiveListener(int textId, View.OnClickListener listener) {
        // Resolves the string resource, then takes the same path as the String overload.
        setPositiveListener(getContext().getString(textId), listener);
    }

    public void setCancelListener(String text, View.OnClickListener listener) {
        setText(mCancel, text, listener);
    }

    public void setCancelListener(int textId, View.OnClickListener listener) {
        setCancelListener(getContext().getString(textId), listener);
    }

    public void showDialog() {
        show();
    }

    /** Shows the message read as HTML. */
    public void showHtmlDialog() {
        // Parses the plain text set earlier through setMessage, so the message has to be set
        // before this call.
        mMessage.setText(Html.fromHtml(mMessage.getText().toString()));
        show();
    }

    public void hideDialog() {
        dismiss();
    }

    private static void setText(TextView view, String text, View.OnClickListener listener) {
        view.setText(text);
        // Once shown, a part stays visible. No method here hides it again.
        view.setVisibility(View.VISIBLE);
        // A null listener leaves any earlier listener in place. No button dismisses the dialog by
        // itself.
        if (listener != null)
            view.setOnClickListener(listener);
    }
}
