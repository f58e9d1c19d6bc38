/*
 * Carries the state of a coin PK match between two anchors as Gson reads it. The NEXT_PK_
 * constants are the codes for nextStatus and the PK_ constants are the codes for pkStatus.
 * STATUS_INVALID, -1, lies outside both ranges.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;
import com.waqu.android.framework.store.model.Anchor;

import java.io.Serializable;

/**
 * 哇币PK房相关信息（PK状态、双方主播、剩余时间等）.
 */
public class LiveWaCoinPk implements Serializable  {

	/**
	 * PK的下一状态.
	 */
	public static final int NEXT_PK_NO_START = 0; // 未开始
	public static final int NEXT_PK_START = 1; // 已开始
	public static final int NEXT_PK_SIGNED = 2; // 已报名
	public static final int NEXT_PK_HAS_MATCHED = 3; // 已匹配
	public static final int NEXT_PK_NO_MATCH = 4; // 未匹配

	public static final int PK_PREPARED = 0; // pk匹配中
	public static final int PK_IN = 1; // pk中
	public static final int PK_RESULT = 2; // pk结果

	public static final int STATUS_INVALID = -1; // 响应出错

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String pkId;
	@Expose
	public Anchor curAnchor;
	@Expose
	public Anchor pkAnchor;
	@Expose
	public int nextStatus;
	@Expose
	public int pkStatus;
	/**
	 * Remaining time in seconds, sent as an int.
	 */
	@Expose
	public int leftSecond;
	@Expose
	public String pkRuleUrl;
}
