package net.caldetra.mea.view.customViews.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.caldetra.mea.util.MeaColor;

/**
 * Regular-weight text. While pressed (itself or through its clickable parent) it shows the
 * theme's lighter font colour as touch feedback, unless {@link #disableColorChange()} was called.
 */
public class MeaRegularTextView extends AppCompatTextView {

    private boolean mColorChangeEnabled = true;
    private ColorStateList mReleasedTextColors;

    public MeaRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the text colour as set, also while pressed. */
    public void disableColorChange() {
        mColorChangeEnabled = false;
    }

    @Override
    public void setPressed(boolean pressed) {
        if (mColorChangeEnabled && pressed != isPressed()) {
            if (pressed) {
                mReleasedTextColors = getTextColors();
                setTextColor(MeaColor.getInstance().getLighterFontColor());
            } else if (mReleasedTextColors != null) {
                setTextColor(mReleasedTextColors);
            }
        }
        super.setPressed(pressed);
    }
}
