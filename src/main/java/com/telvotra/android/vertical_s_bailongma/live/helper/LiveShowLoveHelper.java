/*
 * Runs the top-comment board and the anchor's risk settings panel. The board's send button posts
 * the trimmed comment with the live's lsid to the server, without retry. A successful answer
 * carrying a top comment clears and closes the board, then hands that comment to the overlay's
 * showLove. Any other answer, or a network error, shows a toast. The risk settings view is created
 * on first use and reused after that.
 */
package com.telvotra.android.vertical_s_bailongma.live.helper;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.components.SimpleGsonRequestWrapper;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.telvotra.android.vertical_s_bailongma.live.model.TopComment;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveRiskSettingView;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.StringUtil;

/**
 * The top-comment board (R.id.ll_top_comment_board): it shows the room's top comment, and its send
 * sets a new one on the server, which the overlay then shows (the anchor's is the room's notice);
 * and, for the anchor, the risk settings panel.
 */
public class LiveShowLoveHelper {

    /**
     * The activity also supplies the current live, whose lsid each send uses.
     */
    private final AvLiveActivity mActivity;
    private final View mBoard;
    private final TextView mCurrentTv;
    private final EditText mCommentEt;
    private LiveRiskSettingView mRiskSettingView;

    /**
     * View lookups require the room's layout to be set already.
     */
    public LiveShowLoveHelper(AvLiveActivity activity) {
        mActivity = activity;
        mBoard = activity.findViewById(R.id.ll_top_comment_board);
        mCurrentTv = (TextView) activity.findViewById(R.id.tv_top_comment_current);
        mCommentEt = (EditText) activity.findViewById(R.id.et_top_comment);
        activity.findViewById(R.id.tv_top_comment_send).setOnClickListener(v -> sendComment());
    }

    /**
     * A null comment blanks the text rather than keeping the old one.
     */
    public void updateLoveView(TopComment topComment) {
        mCurrentTv.setText(topComment == null ? "" : topComment.comment);
    }

    public void showLove() {
        mBoard.setVisibility(View.VISIBLE);
        mCommentEt.requestFocus();
    }

    /** The anchor's risk settings panel. */
    public void showRiskSetting() {
        // Created lazily, so hideRiskSetting must handle a panel that was never built.
        if (mRiskSettingView == null) {
            mRiskSettingView = new LiveRiskSettingView(mActivity);
        }
        mRiskSettingView.showView();
    }

    /** Closes the risk settings panel; false when it was not open. */
    public boolean hideRiskSetting() {
        // False when the panel was never built or is not visible, so back handling moves on to the
        // next panel.
        if (mRiskSettingView == null || mRiskSettingView.getVisibility() != View.VISIBLE) {
            return false;
        }
        mRiskSettingView.hideView();
        return true;
    }

    /** Closes the board; false when it was not open. */
    public boolean hideLove() {
        if (mBoard.getVisibility() != View.VISIBLE) {
            return false;
        }
        mBoard.setVisibility(View.GONE);
        return true;
    }

    private void sendComment() {
        String comment = mCommentEt.getText().toString().trim();
        // Empty or whitespace-only comments, or a room with no live yet, send nothing.
        if (StringUtil.isNull(comment) || mActivity.getLive() == null) {
            return;
        }
        // lsid is read when the user taps, so the request targets the live as it stood at that
        // moment.
        String lsid = mActivity.getLive().lsid;
        new SimpleGsonRequestWrapper<LiveUserInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().SET_TOP_COMMENT;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("lsid", lsid);
                params.put("comment", comment);
                return params;
            }

            @Override
            protected boolean needRetry() {
                // With retry off, a failed post gives a single error toast and is not sent again.
                return false;
            }

            @Override
            protected void onSuccess(LiveUserInfoContent response) {
                // Success needs the success flag and a returned top comment; a success without one
                // is treated as a failure.
                if (response != null && response.success && response.topComment != null) {
                    mCommentEt.setText("");
                    hideLove();
                    mActivity.getLiveHallShowFragment().showLove(response.topComment);
                } else {
                    // The server's msg is shown when present, otherwise the fixed failure text.
                    CommonUtil.showToast(response != null && StringUtil.isNotNull(response.msg) ? response.msg : "置顶失败");
                }
            }

            @Override
            protected void onError(int statusCode, com.android.volley.VolleyError error) {
                CommonUtil.showToast("置顶失败");
            }
        }.start(1, LiveUserInfoContent.class);
    }
}
