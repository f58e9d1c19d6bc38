/*
 * One selectable risk option, with its tier stored as an int in type.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RiskOption implements Serializable {

	/**
	 * These are the int codes stored in type; RiskSetting holds two options for each tier.
	 */
	public static final int TYPE_GOLD = 1; // 金麦
	public static final int TYPE_SILVER = 2; // 银麦
	public static final int TYPE_IRON = 3; // 铁麦

	private static final long serialVersionUID = 854779596099925813L;

	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public int type; // 1-金麦 2-银麦 3-铁麦
}
