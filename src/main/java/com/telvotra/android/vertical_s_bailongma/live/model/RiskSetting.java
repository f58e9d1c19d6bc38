/*
 * Settings for the risk feature: diamond limits, a step value and an entry flag, plus six
 * RiskOption slots, two for each of the gold, silver and iron tiers.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RiskSetting implements Serializable {

	private static final long serialVersionUID = 854779596099925813L;

	@Expose
	public int maxWadiamond; // 全局最大
	@Expose
	public int currentWadiamond; // 当前最大
	@Expose
	public int minWadiamond; // 最小限定
	/**
	 * An int here, while SeatSetting keeps changeStep as a float.
	 */
	@Expose
	public int changeStep; // 金银铁麦变更条件
	@Expose
	public boolean open; // 是否有入口

	@Expose
	public RiskOption gold1;
	@Expose
	public RiskOption gold2;
	@Expose
	public RiskOption silver1;
	@Expose
	public RiskOption silver2;
	@Expose
	public RiskOption iron1;
	@Expose
	public RiskOption iron2;
}
