/*
 * Red packet details read by Gson; the count and the value arrive as strings.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RedPack implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String donateType;
	@Expose
	public String donateName;
	@Expose
	public String lsid;
	@Expose
	public String causeUid;
	@Expose
	public String redpackId;
	@Expose
	public String redpackNum;
	@Expose
	public String redpackValue;
	/**
	 * Has no Expose mark, so Gson skips it when it excludes unmarked fields.
	 */
	public String sendNickName;
}
