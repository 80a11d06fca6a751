/*
 * Styles a button inflated from XML with the shared MeaColor palette when it is built: corporate
 * background, contrasting text and no forced upper case. The colours are read once, at
 * construction.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import net.caldetra.mea.util.MeaColor;

/**
 * Button in the convention's corporate colours.
 */
public class MeaButton extends AppCompatButton {

    public MeaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        MeaColor colors = MeaColor.getInstance();
        setBackgroundColor(colors.getCorporateBackgroundColor());
        setTextColor(colors.getCorporateContrastColor());
        setAllCaps(false);
    }
}
