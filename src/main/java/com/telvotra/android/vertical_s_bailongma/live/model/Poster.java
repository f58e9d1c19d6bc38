/*
 * One poster record mapped by Gson.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Poster implements Serializable  {

	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public long createTime;
	/**
	 * The JSON key is "default", a Java keyword, so SerializedName maps it onto default_status.
	 */
	@Expose
	@SerializedName("default")
	public long default_status;
	@Expose
	public String hostUid;
	@Expose
	public String id;
	@Expose
	public String url;
	@Expose
	public int status;
}
