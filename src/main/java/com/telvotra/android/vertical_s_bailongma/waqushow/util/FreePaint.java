package com.telvotra.android.vertical_s_bailongma.waqushow.util;

import com.badlogic.gdx.graphics.Color;

/** How FreeFont's glyphs are drawn: plain white text of the size, without an outline. */
public class FreePaint {

    private final int mTextSize;

    /**
     * Only the size varies. Every other getter returns a constant.
     */
    public FreePaint(int textSize) {
        mTextSize = textSize;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public Color getColor() {
        return Color.WHITE;
    }

    /** The outline's colour, or null for none. */
    public Color getStrokeColor() {
        return null;
    }

    /**
     * A width of 0 goes with the null stroke colour: no outline.
     */
    public float getStrokeWidth() {
        return 0;
    }

    public boolean getUnderlineText() {
        return false;
    }

    public boolean getStrikeThruText() {
        return false;
    }

    public boolean getFakeBoldText() {
        return false;
    }
}
