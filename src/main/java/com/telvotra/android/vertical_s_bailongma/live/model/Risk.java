/*
 * Status of one risk round, with string status codes given by the two constants.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class Risk implements Serializable {

	/**
	 * Status values are strings, so compare them with equals, not ==.
	 */
	public static final String STATUS_START = "1";
	public static final String STATUS_REWARD = "2";

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String riskId;
	@Expose
	public String status; // 1-进行中 2-发奖  不存在则没有开始
	@Expose
	public String name; // 难度名称(高手、大师)
	@Expose
	public List<Integer> tipOptions; // status=1的时候需要，某钻石以上数额则提示
}
