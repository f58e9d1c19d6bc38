/*
 * Groups the gifts shown under one tab: a tab id, a tab name and its list of LiveGift entries, all
 * filled by Gson.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GiftTab {

	private static final long serialVersionUID = -1227939717518142102L;

	public static final String TYPE_TAB_DEFAULT = "default";  // 默认礼物Tab
	public static final String TYPE_TAB_SUIT = "gift_suit";  // 套装礼物Tab
	public static final String TYPE_TAB_PACK = "pack";  // 背包
	public static final String TYPE_TAB_XIU = "xiu";  // 哇秀

	@Expose
	public String tabId;
	@Expose
	public String tabName;
	/**
	 * Stays null when the JSON lacks this key.
	 */
	@Expose
	public ArrayList<LiveGift> productList;
}
