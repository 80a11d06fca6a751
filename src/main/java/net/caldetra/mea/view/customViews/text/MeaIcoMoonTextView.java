package net.caldetra.mea.view.customViews.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that shows icon glyphs. The app ships no icon font, so the glyphs are drawn with the
 * default typeface.
 */
public class MeaIcoMoonTextView extends AppCompatTextView {

    public MeaIcoMoonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
