package com.telvotra.android.vertical_s_bailongma.waqushow.util;

import com.badlogic.gdx.graphics.Pixmap;

/** Draws text for FreeFont, with the platform's own fonts. */
public interface FreeListener {

    /** The text drawn with the paint, as a pixmap its size. */
    Pixmap getFontPixmap(String txt, FreePaint paint);
}
