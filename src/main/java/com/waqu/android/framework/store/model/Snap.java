package com.waqu.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A snap (short video) as the server sends it: its cover imgUrl of width x height, the video's
 * duration in whole seconds and its size as "W*H". localPath is the video file of a snap being
 * made on this device.
 */
public class Snap implements Serializable {
    @Expose
    public String qudianId;
    @Expose
    public String imgUrl;
    @Expose
    public int width;
    @Expose
    public int height;
    @Expose
    public long duration;
    /**
     * Read by VideoSaveCameraUtil.getAspectRatio, where "720*1280" gives 0.5625.
     */
    @Expose
    public String videoSize;
    @Expose
    public String playUrl;
    @Expose
    public String sequenceId;
    @Expose
    public String ctag;
    @Expose
    public Topic topic;

    public String localPath;

    public String getPlayUrl() {
        return playUrl;
    }

    public Topic getTopic() {
        return topic;
    }
}
