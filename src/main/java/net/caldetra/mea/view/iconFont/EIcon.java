package net.caldetra.mea.view.iconFont;

/**
 * Icons drawn as text glyphs by {@link IconFontDrawable}.
 */
public enum EIcon {
    ROUTE("\u2691");

    final String mGlyph;

    EIcon(String glyph) {
        mGlyph = glyph;
    }
}
