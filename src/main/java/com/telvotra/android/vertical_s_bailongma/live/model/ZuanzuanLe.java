/*
 * Game state for one round, read by Gson: counts of joins and their limits, diamond amounts for
 * entry, pool and lottery, and two timing fields.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 *	赚赚乐数据【参与限制消息、奖金池消息】
 */
public class ZuanzuanLe implements Serializable  {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String gId;
	@Expose
	public String html5Url;
	@Expose
	public int leftWadiamond;
	@Expose
	public int lotteryTime;
	@Expose
	public int status;
	@Expose
	public int joinTimes;
	@Expose
	public int successJoinTimes;
	@Expose
	public int joinStartWadiamond;
	@Expose
	public int jackpotWadiamond;	// 当前奖池中奖的总钻石数
	@Expose
	public int lotteryWadiamond;
	@Expose
	public int singleJoinWadiamond;
	@Expose
	public int maxJoinTimes;	// 最大可参与期数
	@Expose
	public int maxDynamicJoinTimes;  // 动态最大可参与期数
	@Expose
	public int hasJoinTimes; // 用户已参与期数
	/**
	 * An int flag rather than a boolean, so test it against 1.
	 */
	@Expose
	public int jointStatus;  // 1-允许参与 0-不允许参与
	/**
	 * A long count of seconds, while lotteryTime above is an int.
	 */
	@Expose
	public long lotteryLeftTime; // 剩余秒数结束

}
