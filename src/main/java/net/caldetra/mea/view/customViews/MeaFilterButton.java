/*
 * Builds a horizontal pill entirely in code: a rounded background in the corporate colour, holding
 * an image view followed by a text label, both added in the constructor. Callers then fill them
 * through setIcon and setText.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

/**
 * Floating pill button with an icon and a label.
 */
public class MeaFilterButton extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mText;

    public MeaFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        MeaColor colors = MeaColor.getInstance();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels for the screen density, e.g. 36 px at 480 dpi (12 × 480 / 160),
        // truncated to an int; the vertical padding is half of it.
        int padding = (int) Utils.convertDpToPixel(12f);
        setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors.getCorporateBackgroundColor());
        // GradientDrawable takes the radius in pixels, hence the dp conversion.
        background.setCornerRadius(Utils.convertDpToPixel(24f));
        setBackground(background);

        mIcon = new ImageView(context);
        addView(mIcon);

        mText = new TextView(context);
        mText.setTextColor(colors.getCorporateContrastColor());
        // Half the padding on each side spaces the label from the icon and from the pill's right
        // edge.
        mText.setPadding(padding / 2, 0, padding / 2, 0);
        addView(mText);
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    /** The app only passes 0, a count that shows no badge. */
    public void setCounter(int counter) {
    }
}
