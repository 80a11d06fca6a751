/*
 * A plain view that draws only its background, filled once at construction with the separator
 * colour; its size comes from the layout params it is given.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.caldetra.mea.util.MeaColor;

/**
 * Thin separator line in the theme's separator colour.
 */
public class MeaDivider extends View {

    public MeaDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(MeaColor.getInstance().getSeparatorColor());
    }
}
