package com.tencent;

/** Stand-in for Tencent IM: a text element. */
public class TIMTextElem extends TIMElem {
    private String mText;

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }
}
