/*
 * Result of an upload. Gson fills the two URLs and the message; type, pos, path, data and success
 * have no Expose mark, so Gson skips them when it excludes unmarked fields.
 */
package com.telvotra.android.vertical_s_bailongma.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UploadLiveData implements Serializable  {

	private static final long serialVersionUID = 5856278089705568718L;

	/**
	 * Upload kind codes, numbered 0 to 3.
	 */
	public static int UPLOAD_OTHER = 0;
	public static int UPLOAD_LIVE_POSTER = 1;
	public static int UPLOAD_SNAP = 2;
	public static int UPLOAD_ALBUM = 3;

	@Expose
	public String smallUrl;
	@Expose
	public String bigUrl;
	@Expose
	public String msg;
	public int type;

	public int pos;
	public String path;
	public int data;
	public boolean success;
}
