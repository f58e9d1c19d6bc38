package com.telvotra.android.vertical_s_bailongma.content;

import com.google.gson.annotations.Expose;
import com.waqu.android.framework.lib.data.DataContent;

import java.util.List;

/** The text sticker styles as the server sends them. */
public class SnapResContent extends DataContent {

    /**
     * Null when the server sends no styles.
     */
    @Expose
    public List<SnapRes> snapRes;

    /** A style: its picture, the margins of the text inside it (px of the picture) and the text's colour ("#RRGGBB"). */
    public static class SnapRes {
        @Expose
        public String pic;
        /**
         * For example, a 300 px wide picture with marginLeft 20 and marginRight 20 leaves 260 px
         * of the picture for the text.
         */
        @Expose
        public int marginLeft;
        @Expose
        public int marginTop;
        @Expose
        public int marginRight;
        @Expose
        public int marginBottom;
        @Expose
        public String fontColor;
    }
}
