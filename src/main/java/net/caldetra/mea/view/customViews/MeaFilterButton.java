package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

/**
 * Floating pill button with an icon, a label and a counter badge (hidden at 0).
 */
public class MeaFilterButton extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mText;
    private final TextView mCounter;

    public MeaFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        MeaColor colors = MeaColor.getInstance();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) Utils.convertDpToPixel(12f);
        setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors.getCorporateBackgroundColor());
        background.setCornerRadius(Utils.convertDpToPixel(24f));
        setBackground(background);

        mIcon = new ImageView(context);
        addView(mIcon);

        mText = new TextView(context);
        mText.setTextColor(colors.getCorporateContrastColor());
        mText.setPadding(padding / 2, 0, padding / 2, 0);
        addView(mText);

        mCounter = new TextView(context);
        mCounter.setTextColor(colors.getCorporateContrastColor());
        addView(mCounter);
        setCounter(0);
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setCounter(int counter) {
        mCounter.setText(String.valueOf(counter));
        mCounter.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
    }
}
