package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 直播间麦序位置信息
 * ----------
 * 1. 喜欢的人:           isFocus=true, 所有位置都可以上, 不能设置单人模式, 坐哪里显示哪里, 默认金麦位.
 * 2. 非喜欢的人:         isFocus=false
 *                      a. 单人模式:     只能坐单人位, 不能选其他座位.
 *							-- i. 尚未充值发麦: isSpeak=false,  可以点击发麦或禁言.
 *							-- ii.已经充值发麦: isSpeak=true,   不能点击.
 *						 b. 非单人模式:   选麦:isForbid=false, 可以点击移动到其他.
 *										 禁言:isForbid=true,  不能点击.
 */
public class OnLineMic implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public int minWadiamond;
	/**
	 * Set by the anchor and shown separately from a seat's isForbid flag.
	 */
	@Expose
	public boolean isBannedByAnchor; // 是否被主播禁麦
	@Expose
	public String oldUserMsg;
	/**
	 * Seat entries may be null when a seat has no data; single is the single-seat mode seat.
	 */
	@Expose
	public SeatMember gold;
	@Expose
	public SeatMember silver;
	@Expose
	public SeatMember iron;
	@Expose
	public SeatMember oldUser;
	@Expose
	public SeatMember single;
}
