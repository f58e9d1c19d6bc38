/*
 * A voice gift's limit and price: a long maxTime and an int wadiamond, both read by Gson.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VoiceGift implements Serializable  {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public long maxTime;
	@Expose
	public int wadiamond;
}
