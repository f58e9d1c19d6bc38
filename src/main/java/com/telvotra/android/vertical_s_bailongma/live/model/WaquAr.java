/*
 * Describes a gift's AR resource: its id, version and download URL.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WaquAr implements Serializable {

	private static final long serialVersionUID = 854779596099925813L;

	@Expose
	public String arId;
	@Expose
	public String giftId;
	@Expose
	public String version;
	@Expose
	public String downloadUrl;
	/**
	 * Has no Expose mark, so Gson skips it when it excludes unmarked fields.
	 */
	public String path; // 本地路径
}
