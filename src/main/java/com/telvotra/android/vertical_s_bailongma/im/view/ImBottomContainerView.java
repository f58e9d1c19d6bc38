package com.telvotra.android.vertical_s_bailongma.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.utils.ShortcutsUtil;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The chat's input bar: 发送 makes a text message of the input, 图片 picks a picture (its result
 * comes back through onActivityResult) and makes an image message of it; both go to the listener.
 */
public class ImBottomContainerView extends LinearLayout {

    public interface SendMsgListener {
        void sendTextMsg(TIMMessage msg);

        void sendImageMsg(TIMMessage msg);

        /** The host's activity result, which the bar's picture pick comes back in. */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * The host passes all of its results here, so this code must not clash with the host's other
     * request codes.
     */
    public static final int REQUEST_PICK_IMAGE = 141;

    private final EditText mInputEt;
    private SendMsgListener mListener;
    private UserInfo mToUserInfo;

    public ImBottomContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.include_im_bottom_container, this);
        mInputEt = (EditText) findViewById(R.id.et_im_input);
        findViewById(R.id.tv_im_send).setOnClickListener(v -> {
            // Trimmed, so input of only spaces sends nothing and is left in the field.
            String text = mInputEt.getText().toString().trim();
            // Without a listener nothing is sent and the text stays.
            if (StringUtil.isNull(text) || mListener == null) {
                return;
            }
            TIMMessage message = new TIMMessage();
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            message.addElement(elem);
            // The field clears as the message is handed to the listener.
            mInputEt.setText("");
            mListener.sendTextMsg(message);
        });
        // The context must be an Activity. It gets the result, so its onActivityResult has to
        // reach this view.
        findViewById(R.id.tv_im_image).setOnClickListener(v -> ((Activity) getContext()).startActivityForResult(
                new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_IMAGE));
    }

    public void setOnSendMsgListener(SendMsgListener listener) {
        mListener = listener;
    }

    /** The user the messages go to. */
    public void setToUserInfo(UserInfo userInfo) {
        mToUserInfo = userInfo;
    }

    public void hideMsgIputKeyboard() {
        if (getContext() instanceof Activity) {
            ShortcutsUtil.hideSoftInput((Activity) getContext(), mInputEt);
        }
    }

    /** Back to the plain input: it loses the focus. */
    public void initBottomView() {
        mInputEt.clearFocus();
    }

    /** A picked picture is copied to the upload folder and sent as an image message. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests, a cancelled pick and a pick with no URI are all ignored.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null || mListener == null) {
            return;
        }
        // The name "im_" plus the current milliseconds keeps picks apart; it ends in .jpg whatever
        // the picked type.
        File image = new File(FileHelper.getUpLoadImagesDir(), "im_" + System.currentTimeMillis() + ".jpg");
        // The image element takes a file path, so the picked content is copied to a file first.
        try (InputStream in = getContext().getContentResolver().openInputStream(data.getData())) {
            // REPLACE_EXISTING makes a clash of names overwrite the file instead of failing.
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // A failed read or copy drops the pick, with only the log to show for it.
            LogUtil.e(e);
            return;
        }
        TIMMessage message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(image.getPath());
        message.addElement(elem);
        mListener.sendImageMsg(message);
    }
}
