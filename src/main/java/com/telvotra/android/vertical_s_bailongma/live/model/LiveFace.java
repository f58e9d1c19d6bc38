package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 表情模型
 * <p>
 * Only the fields marked with Expose are read or written when Gson excludes fields without
 * that annotation.
 */
public class LiveFace implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String pic;
	@Expose
	public String gif;
	@Expose
	public int times;
	@Expose
	public int randMax;
	@Expose
	public int seq;
	@Expose
	public int type;
}
