package com.tencent;

/** Stand-in for Tencent IM: an element of the app's own data. */
public class TIMCustomElem extends TIMElem {
    private byte[] mData = new byte[0];

    public void setData(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
