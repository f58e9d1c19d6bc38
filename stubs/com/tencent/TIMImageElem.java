package com.tencent;

/** Stand-in for Tencent IM: a picture, by the path of its file. */
public class TIMImageElem extends TIMElem {
    private String mPath;

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
