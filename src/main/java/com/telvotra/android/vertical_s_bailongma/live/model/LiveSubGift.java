/*
 * Holds one sub-gift option read by Gson. hasSpecialAnimate has no Expose mark, so Gson skips it
 * when it excludes unmarked fields.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 哇秀礼物对应的连击礼物数量， idx=0 表示最大连击礼物
 */
public class LiveSubGift implements Serializable  {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String giftId;
	@Expose
	public int isCombo;
	@Expose
	public int num;
	@Expose
	public String remark;

	public boolean hasSpecialAnimate;

	/**
	 * Only the value 1 counts as combo, and every other int counts as not.
	 */
	public boolean isCombo() {
		return isCombo==1;
	}
}
