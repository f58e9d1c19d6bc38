/*
 * Plain data holder for one bill entry. Gson reads and writes only the Expose-marked fields when
 * it is set to exclude unmarked ones, and the class can also pass through Java serialization.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BillRecord implements Serializable  {

	private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * These three strings match the values listed for billType below.
	 */
	public static final String BILL_CASH = "cash";
	public static final String BILL_INCOME = "income";
	public static final String BILL_RECHARGE = "recharge";

	/**
	 * Recharge kinds, kept apart from the billType values.
	 */
	public static final String RECHARGE_WACOIN = "wacoin";
	public static final String RECHARGE_DIAMOND = "wadiamond";

	@Expose
	public String id;
	@Expose
	public String showInfo;
	@Expose
	public long billCount;
	@Expose
	public int saleCount;
	@Expose
	public String incomeName;
	@Expose
	public String sales;
	@Expose
	public String clickShow;
	@Expose
	public long billTime;
	@Expose
	public int billMoney;
	@Expose
	public String incomeType;
	@Expose
	public String rechargeType;
	@Expose
	public String billStatus;

	/**
	 *  cash:提现	income:收入	recharge：充值
	 */
	@Expose
	public String billType;
}
