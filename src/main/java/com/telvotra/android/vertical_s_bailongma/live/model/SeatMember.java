/*
 * One seat on the mic list as parsed by Gson: who sits there, the seat type, diamond thresholds
 * and three flags.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SeatMember implements Serializable  {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public int minWadiamond;
	@Expose
	public int currentWadiamond;
	@Expose
	public String sitType; // 位置类型（单人、金麦、银麦、铁麦）
	@Expose
	public String picAddress;
	@Expose
	public String uid;
	/**
	 * Booleans missing from the JSON stay false, Java's default.
	 */
	@Expose
	public boolean isSpeak; // 是否可以说话
	@Expose
	public boolean isForbid; // 是否禁麦
	@Expose
	public boolean isFocus; // 是否是关注的人
	@Expose
	public String nickName;
}
