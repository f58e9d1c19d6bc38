/*
 * Pairs a count with a wadiamond amount for a gift ticket, mapped from JSON by Gson.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GiftTicket implements Serializable  {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public int num;
	@Expose
	public int wadiamond;
}
