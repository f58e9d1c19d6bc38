/*
 * A pinned comment as Gson reads it: the poster's uid, name and avatar, the comment text, styling
 * strings for avatar and button, diamond amounts, and an offline notice.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TopComment implements Serializable  {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String picAddress;
	@Expose
	public String uid;
	@Expose
	public String comment;
	@Expose
	public String nickName;
	@Expose
	public String avatarTop;
	@Expose
	public String avatarBelow;
	@Expose
	public String btnTop;
	@Expose
	public String avatarPlug;
	@Expose
	public String btnColor;
	/**
	 * Kept as a String, unlike the int diamond fields below.
	 */
	@Expose
	public String globalThrehold;

	@Expose
	public int minWadiamond;
	@Expose
	public int wadiamond;
	@Expose
	public int btnAddStep;
	@Expose
	public boolean isOffline; // true-下线
	@Expose
	public String offlineUid; // 下线用户
	@Expose
	public String offlineReason; // 下线原因
}
