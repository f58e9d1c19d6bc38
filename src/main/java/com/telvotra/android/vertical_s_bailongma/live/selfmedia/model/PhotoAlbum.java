/*
 * A photo's small and large image URLs, serialized by Gson and Serializable.
 */
package com.telvotra.android.vertical_s_bailongma.live.selfmedia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PhotoAlbum implements Serializable {

    @Expose
    public String smallUrl;
    @Expose
    public String bigUrl;
}
