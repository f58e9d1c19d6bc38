/*
 * Opening the board shows the balance kept in the session and fetches the live's gift list, by its
 * lsid, into a grid. A tap on a gift with no sub-gifts sends it at once; otherwise the picker
 * lists its counts, and the "other number" row asks for a count in a dialog. sendGift first passes
 * LiveUtil.canBuy, then compares the price with the session's balance, then posts lsid, giftId and
 * num. On success it lowers the session's balance by the price, refreshes both balance displays,
 * plays the returned message locally and sends it to the live's chat group.
 */
package com.telvotra.android.vertical_s_bailongma.live.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.annotations.Expose;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.components.SimpleGsonRequestWrapper;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.content.ResultInfoContent;
import com.telvotra.android.vertical_s_bailongma.live.model.LiveGift;
import com.telvotra.android.vertical_s_bailongma.live.model.LiveSubGift;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.LiveUtil;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveCreaterExistDialog;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveMoreGiftView;
import com.telvotra.android.vertical_s_bailongma.pay.ui.PayActivity;
import com.telvotra.android.vertical_s_bailongma.ui.adapters.AbsListAdapter;
import com.waqu.android.framework.lib.data.DataContent;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.StringUtil;

import java.util.List;

/**
 * The room's gift board (R.id.ll_gift_board): the live's gifts from the server. A gift with
 * sub-gifts opens the quantity picker; the gift chosen is sent from the user's wadiamonds, and the
 * server's gift message plays in the room and goes to the other members through IM. A balance too
 * small for it offers the payment screen.
 */
public class LiveGiftHelper {

    private final AvLiveActivity mActivity;
    private final View mBoard;
    private final View mShopTv;
    private final TextView mBalanceTv;
    private final GiftAdapter mAdapter;
    /**
     * Built on first use and kept for the life of the helper.
     */
    private LiveMoreGiftView mMoreGiftView;
    private String mBoardTab;

    public LiveGiftHelper(AvLiveActivity activity) {
        mActivity = activity;
        mBoard = activity.findViewById(R.id.ll_gift_board);
        mShopTv = activity.findViewById(R.id.tv_gift_shop);
        mBalanceTv = (TextView) activity.findViewById(R.id.tv_gift_balance);
        mAdapter = new GiftAdapter(activity);
        GridView giftsGv = (GridView) activity.findViewById(R.id.gv_gifts);
        giftsGv.setAdapter(mAdapter);
        // The tapped gift is read from the adapter's current list, so it is whatever the last
        // successful load put there.
        giftsGv.setOnItemClickListener((parent, view, position, id) -> onGiftClick(mAdapter.getList().get(position)));
        // The shop opens in the game helper's web panel, at the skin url the hall show fragment
        // holds.
        mShopTv.setOnClickListener(v -> mActivity.getLiveGameHelper().showGameView("waqu_show_shop",
                mActivity.getLiveHallShowFragment().mWaquShowSkinUrl));
    }

    /** Whether the board offers the avatar show's shop. */
    public void setWaquShowShopVisiable(int visibility) {
        mShopTv.setVisibility(visibility);
    }

    /** Opens the board at the tab and loads the live's gifts. */
    public void showGiftBoardView(String tab) {
        mBoardTab = tab;
        mBoard.setVisibility(View.VISIBLE);
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // With no signed-in user the balance reads 0.
        mBalanceTv.setText(mActivity.getString(R.string.live_wadiamond_count, String.valueOf(userInfo == null ? 0 : userInfo.payWadiamond)));
        // Runs asynchronously; the grid changes only when the answer has a gift list, so a failed
        // or empty answer leaves the previous gifts in place.
        new SimpleGsonRequestWrapper<GiftContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder builder = new ParamBuilder();
                builder.append("lsid", mActivity.getLive().lsid);
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_GIFTS);
            }

            @Override
            protected void onSuccess(GiftContent response) {
                if (response != null && response.gifts != null) {
                    mAdapter.setList(response.gifts);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }.start(GiftContent.class);
    }

    /** Closes the board; false when it was not open. */
    public boolean hideGiftBoardView() {
        if (mBoard.getVisibility() != View.VISIBLE) {
            return false;
        }
        mBoard.setVisibility(View.GONE);
        return true;
    }

    private void onGiftClick(LiveGift gift) {
        if (CommonUtil.isEmpty(gift.gifts)) {
            // A gift with no sub-gifts is sent directly, in the count given by its
            // getMaxLiveSubGift.
            sendGift(gift, gift.getMaxLiveSubGift().num);
            return;
        }
        if (mMoreGiftView == null) {
            mMoreGiftView = new LiveMoreGiftView(mActivity);
        }
        // The listener is replaced on every tap, so a selection always belongs to the gift last
        // tapped.
        mMoreGiftView.setOnSelectGiftListener(subGift -> onSubGiftSelected(gift, subGift));
        mMoreGiftView.showSubGiftList(gift);
    }

    /** The "other number" row asks how many to send. */
    private void onSubGiftSelected(LiveGift gift, LiveSubGift subGift) {
        if (!LiveGift.MORE_GIFT_NUM.equals(subGift.giftId)) {
            sendGift(gift, subGift.num);
            return;
        }
        EditText numEt = new EditText(mActivity);
        numEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(mActivity).setTitle(gift.name).setView(numEt)
                .setPositiveButton(R.string.live_send, (dialog, which) -> {
                    String num = numEt.getText().toString();
                    // Up to nine digits stays below Integer.MAX_VALUE, so parseInt cannot
                    // overflow; blank, "0" or non-digit input closes the dialog without sending.
                    if (num.matches("\\d{1,9}") && Integer.parseInt(num) > 0) {
                        sendGift(gift, Integer.parseInt(num));
                    }
                })
                .setNegativeButton(R.string.app_cancel, null).show();
    }

    private void sendGift(LiveGift gift, int num) {
        // When LiveUtil.canBuy answers true, nothing is sent.
        if (LiveUtil.canBuy(mActivity, 0, mActivity.getRefer(), mActivity.getLive(),
                mActivity.getString(R.string.login_tip_start_live), "gift", "live_inside", "wadiamond")) {
            return;
        }
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // The cast to long comes before the multiply, so a wadiamond price of 10 times 999,999,999
        // gives 9,999,999,990 instead of wrapping an int.
        long price = (long) gift.wadiamond * num;
        // Only a top-up is offered here; the request is not made.
        if (price > userInfo.payWadiamond) {
            LiveCreaterExistDialog payDialog = new LiveCreaterExistDialog(mActivity);
            payDialog.showDialog(-1, "蛙钻不足，是否去充值?", "去充值", "暂不充值", new LiveCreaterExistDialog.LiveDialogListener() {
                @Override
                public void posListener() {
                    payDialog.dismiss();
                    PayActivity.invoke(mActivity, "wadiamond", mActivity.getRefer() + "_gift", 138);
                }

                @Override
                public void cancleListener() {
                    payDialog.dismiss();
                }
            });
            return;
        }
        // Read now, so the request posts the live that was open when the gift was sent.
        String lsid = mActivity.getLive().lsid;
        new SimpleGsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().SEND_GIFT;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("lsid", lsid);
                params.put("giftId", gift.giftId);
                params.put("num", String.valueOf(num));
                return params;
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected void onSuccess(ResultInfoContent response) {
                // An answer without imMsg counts as a failure, because the message is needed both
                // to play the gift and to send it over IM. The server's msg is shown when it has
                // one, else a generic text.
                if (response == null || !response.success || response.imMsg == null) {
                    CommonUtil.showToast(response != null && StringUtil.isNotNull(response.msg) ? response.msg : "送礼失败");
                    return;
                }
                // The balance is lowered locally by the computed price, not read back from the
                // server, then saved into the session through login.
                userInfo.payWadiamond -= price;
                Session.getInstance().login(userInfo);
                mActivity.updateMyWaDiamond();
                mBalanceTv.setText(mActivity.getString(R.string.live_wadiamond_count, String.valueOf(userInfo.payWadiamond)));
                // Plays the gift for the sender at once; the IM send below carries it to the other
                // members of the chat group.
                mActivity.showGiftMsg(response.imMsg);
                TIMMessage message = new TIMMessage();
                message.addElement(response.imMsg.toElem());
                TIMManager.getInstance().getConversation(TIMConversationType.Group, mActivity.getLive().chatroomId)
                        .sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int code, String desc) {
                            }

                            @Override
                            public void onSuccess(TIMMessage sent) {
                            }
                        });
            }

            @Override
            protected void onError(int statusCode, VolleyError error) {
                // A request error leaves the balance untouched.
                CommonUtil.showToast("送礼失败");
            }
        }.start(1, ResultInfoContent.class);
    }

    /** The server's answer: the live's gifts. */
    public static class GiftContent extends DataContent {
        @Expose
        public List<LiveGift> gifts;
    }

    private static class GiftAdapter extends AbsListAdapter<LiveGift> {

        GiftAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell, and each call rebinds both its name and its price, so no
            // stale text is left from another gift.
            View cell = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.list_item_live_gift, parent, false);
            LiveGift gift = getList().get(position);
            ((TextView) cell.findViewById(R.id.tv_live_gift_name)).setText(gift.name);
            ((TextView) cell.findViewById(R.id.tv_live_gift_price)).setText(mContext.getString(R.string.live_wadiamond_count, String.valueOf(gift.wadiamond)));
            return cell;
        }
    }
}
