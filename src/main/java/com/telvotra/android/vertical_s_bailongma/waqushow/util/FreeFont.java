/*
 * Builds one libGDX BitmapFont on demand, a glyph per character. Each character not yet in the
 * font data is drawn to a pixmap by the listener with a fixed white paint of size 24, then packed
 * into texture pages and recorded as a glyph. After packing, the pages' texture regions are
 * refreshed and bound to the new glyphs. Each call returns the same font, which grows as new text
 * arrives. Calls must come from the GL thread, because textures are created there.
 */
package com.telvotra.android.vertical_s_bailongma.waqushow.util;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

/**
 * One bitmap font for any text, whose glyphs the listener draws as they are first asked for, packed
 * into texture pages. Used on the GL thread.
 */
public class FreeFont {

    /**
     * Size handed to the listener for every glyph, through the paint.
     */
    private static final int TEXT_SIZE = 24;

    private final FreeListener mListener;
    private final FreePaint mPaint = new FreePaint(TEXT_SIZE);
    private final BitmapFontData mData = new BitmapFontData();
    private final Array<TextureRegion> mPages = new Array<>();
    private PixmapPacker mPacker;
    private BitmapFont mFont;

    public FreeFont(FreeListener listener) {
        mListener = listener;
    }

    /** The font, with glyphs for each character of the text. */
    public BitmapFont getFont(String text) {
        // The packer is kept across calls, so later glyphs join the existing 512x512 RGBA pages,
        // with 1 pixel of padding between them.
        if (mPacker == null) {
            mPacker = new PixmapPacker(512, 512, Pixmap.Format.RGBA8888, 1, false);
        }
        Array<Glyph> added = new Array<>();
        for (char c : text.toCharArray()) {
            // Characters that already have a glyph are skipped, including repeats within the same
            // text.
            if (mData.getGlyph(c) == null) {
                Pixmap pixmap = mListener.getFontPixmap(String.valueOf(c), mPaint);
                Rectangle rect = mPacker.pack(String.valueOf(c), pixmap);
                Glyph glyph = new Glyph();
                glyph.id = c;
                glyph.srcX = (int) rect.x;
                glyph.srcY = (int) rect.y;
                glyph.width = glyph.xadvance = pixmap.getWidth();
                glyph.height = pixmap.getHeight();
                glyph.yoffset = -glyph.height;
                glyph.page = mPacker.getPageIndex(String.valueOf(c));
                mData.setGlyph(c, glyph);
                // Line and cap height follow the tallest glyph so far: glyphs 28 then 31 pixels
                // tall give 31, and down becomes -31.
                mData.lineHeight = mData.capHeight = Math.max(mData.lineHeight, glyph.height);
                mData.down = -mData.lineHeight;
                added.add(glyph);
                // The packer has copied the pixels into its page, so the listener's pixmap can be
                // freed.
                pixmap.dispose();
            }
        }
        // Regions are refreshed once after all packing, and only glyphs added in this call are
        // bound to their page's region.
        mPacker.updateTextureRegions(mPages, TextureFilter.Linear, TextureFilter.Linear, false);
        for (Glyph glyph : added) {
            mData.setGlyphRegion(glyph, mPages.get(glyph.page));
        }
        if (mFont == null) {
            // Built only once; later calls add glyphs to the same data and return this instance.
            // True rounds glyph positions to whole pixels.
            mFont = new BitmapFont(mData, mPages, true);
        }
        return mFont;
    }
}
