/*
 * Describes one gift from JSON and builds the sub-gift choices for it. getMaxLiveSubGift returns
 * the first entry of gifts, or a cached single-piece entry when gifts is empty. getOtherNumSubGift
 * returns a cached marker entry only when gifts has items. The two cached fields have no Expose
 * mark, so Gson skips them.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;
import com.waqu.android.framework.utils.CommonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 哇秀礼物模型
 */
public class LiveGift implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public static final String MORE_GIFT_NUM = "more_gift_num";
	public static final String EMPTY_GIFT = "empty_gift";

	@Expose
	public String name;
	@Expose
	public String giftId;
	@Expose
	public String pic;
	@Expose
	public String imType;
	@Expose
	public String tabId;
	@Expose
	public String remark;
	@Expose
	public boolean isTicketAble;
	@Expose
	public int wadiamond;
	@Expose
	public int num;
	@Expose
	public int maxNum;
    @Expose
    public String special;

	@Expose
	public List<LiveSubGift> gifts;
	/**
	 * Created lazily and reused, so each call returns the same object while gifts stays empty,
	 * with num 1 and this gift's id.
	 */
	private LiveSubGift mMaxLiveSubGift;
	private LiveSubGift mInputNumSubGift;

	/**
	 * @return 礼物显示的上限数量.
	 */
	public LiveSubGift getMaxLiveSubGift() {
		LiveSubGift subGift;
		if (CommonUtil.isEmpty(gifts)) {
			if (mMaxLiveSubGift == null) {
				mMaxLiveSubGift = new LiveSubGift();
				mMaxLiveSubGift.num = 1;
				mMaxLiveSubGift.giftId = giftId;
			}
			subGift = mMaxLiveSubGift;
		} else {
			subGift = gifts.get(0);
		}
		return subGift;
	}

	public LiveSubGift getOtherNumSubGift() {
		LiveSubGift subGift;
		if (CommonUtil.isEmpty(gifts)) {
			subGift = null;
		} else  {
			// Created once and tagged with MORE_GIFT_NUM in place of a real gift id.
			if (mInputNumSubGift == null) {
				mInputNumSubGift = new LiveSubGift();
				mInputNumSubGift.giftId = MORE_GIFT_NUM;
			}
			subGift = mInputNumSubGift;
		}
		return subGift;
	}

	public boolean isStamp() {
		return "stamp".equals(imType);
	}
}
