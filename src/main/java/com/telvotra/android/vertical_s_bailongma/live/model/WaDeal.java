/*
 * Gson-mapped deal record; sales is a String, while price is a double.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 *	成交信息：名称、价格、销量
 */
public class WaDeal implements Serializable  {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String id;
	@Expose
	public String name;
	/**
	 * Text, not a number, so parse it before doing any arithmetic.
	 */
	@Expose
	public String sales;
	@Expose
	public double price;
}
