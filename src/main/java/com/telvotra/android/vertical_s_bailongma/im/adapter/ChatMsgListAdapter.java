/*
 * Builds each chat row from a ChatMsgInfo. It aligns the row by whether the session's current user
 * sent the message, shows either the image or the text view, and marks failed sends. Row actions
 * call back with the row's position: tapping the failure mark asks OnFailMsgClickListener to
 * resend, and a long press opens a one-item dialog whose choice asks OnItemDeleteListener to
 * delete. Both listeners are set after construction and may stay null, in which case the actions
 * do nothing.
 */
package com.telvotra.android.vertical_s_bailongma.im.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.TIMImageElem;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.im.model.ChatMsgInfo;
import com.telvotra.android.vertical_s_bailongma.im.presenter.OnFailMsgClickListener;
import com.telvotra.android.vertical_s_bailongma.im.presenter.OnItemDeleteListener;
import com.telvotra.android.vertical_s_bailongma.ui.adapters.AbsListAdapter;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.utils.ImageLoaderUtil;

/**
 * The chat's rows: the user's own messages on the right, the other's on the left, each its text or
 * picture; a failed one has a mark that sends it again, and a long press offers to delete.
 */
public class ChatMsgListAdapter extends AbsListAdapter<ChatMsgInfo> {

    private OnItemDeleteListener mDeleteListener;
    private OnFailMsgClickListener mFailListener;

    public ChatMsgListAdapter(Context context, String tag) {
        super(context);
    }

    public void setOnChatMsgLongClickListener(OnItemDeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setOnFailMsgClickListener(OnFailMsgClickListener listener) {
        mFailListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state below is set on each call rather than only when
        // inflating; the root is cast to LinearLayout, so the layout's root must be one.
        View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.list_item_im_chat, parent, false);
        ChatMsgInfo info = getList().get(position);
        boolean mine = Session.getInstance().isCurrentUser(info.getMessage().getSender());
        ((LinearLayout) row).setGravity(mine ? Gravity.END : Gravity.START);
        TextView textTv = (TextView) row.findViewById(R.id.tv_im_text);
        ImageView imageIv = (ImageView) row.findViewById(R.id.iv_im_image);
        View failMark = row.findViewById(R.id.tv_im_fail);
        // Exactly one of the two views is visible: an image element shows the image view, and
        // anything else shows the text view.
        textTv.setVisibility(info.getElem() instanceof TIMImageElem ? View.GONE : View.VISIBLE);
        imageIv.setVisibility(info.getElem() instanceof TIMImageElem ? View.VISIBLE : View.GONE);
        if (info.getElem() instanceof TIMImageElem) {
            ImageLoaderUtil.loadImage(((TIMImageElem) info.getElem()).getPath(), imageIv, R.drawable.ic_img_loading);
        } else if (info.getElem() instanceof TIMTextElem) {
            textTv.setText(((TIMTextElem) info.getElem()).getText());
        } else {
            // An element that is neither image nor text (getElem is null for a notice) shows the
            // custom element's data, or empty text when no info can be read.
            textTv.setText(info.getIMUserInfo() != null ? info.getIMUserInfo().data : "");
        }
        // The mark is set for every status, visible only for SendFail, so a recycled row never
        // keeps an earlier row's mark.
        failMark.setVisibility(info.getMessage().status() == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
        // The lambdas capture this bind's position, so the listeners get the row's index into the
        // adapter's list.
        failMark.setOnClickListener(v -> {
            if (mFailListener != null) {
                mFailListener.onSendFailMsg(position);
            }
        });
        row.setOnLongClickListener(v -> {
            // The dialog offers a single item, so the choice is always that item and which is not
            // checked.
            new AlertDialog.Builder(mContext).setItems(new CharSequence[]{mContext.getString(R.string.im_delete)}, (dialog, which) -> {
                if (mDeleteListener != null) {
                    mDeleteListener.onDeleteMsg(position);
                }
            }).show();
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return row;
    }
}
