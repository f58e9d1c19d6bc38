/*
 * Diamond bounds for seats: the minimum, current and maximum, plus a step and a difference.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SeatSetting implements Serializable  {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public int minWadiamond;
	@Expose
	public int currentWadiamond;
	@Expose
	public int maxWadiamond;
	/**
	 * A float, so it can hold fractional steps.
	 */
	@Expose
	public float changeStep;
	@Expose
	public int changeDiff;
}
