/*
 * A role tile built entirely in code: an icon-font text view stacked above a name label on a
 * rounded, outlined background drawable kept in a field. setChecked repaints that drawable and
 * both text colours, swapping the link and contrast colours between fill and text, and getChecked
 * reports the last value set. The constructor ends with setChecked(false), so a new tile starts
 * with the unchecked look.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Selectable role tile: an icon-font glyph above the role name. A checked tile is filled with the
 * corporate link colour.
 */
public class MeaRoleButton extends LinearLayout {

    private final MeaColor mColors = MeaColor.getInstance();
    /**
     * Kept as a field so setChecked can change only the fill; the 1 dp link-colour outline set in
     * the constructor stays in both states.
     */
    private final GradientDrawable mBackground = new GradientDrawable();
    private final MeaIcoMoonTextView mIcon;
    private final MeaRegularTextView mName;
    private boolean mChecked;

    public MeaRoleButton(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) Utils.convertDpToPixel(12f);
        setPadding(padding, padding, padding, padding);
        mBackground.setCornerRadius(Utils.convertDpToPixel(8f));
        mBackground.setStroke((int) Utils.convertDpToPixel(1f), mColors.getCorporateLinkColor());
        setBackground(mBackground);

        mIcon = new MeaIcoMoonTextView(context, null);
        // 40 is taken as scaled pixels, the default unit of setTextSize(float).
        mIcon.setTextSize(40);
        mIcon.setGravity(Gravity.CENTER);
        addView(mIcon);

        mName = new MeaRegularTextView(context, null);
        // Without this, the label would show the lighter font colour while pressed instead of the
        // colour setChecked gave it.
        mName.disableColorChange();
        mName.setGravity(Gravity.CENTER);
        addView(mName);

        setChecked(false);
    }

    public void setIcon(String glyph) {
        mIcon.setText(glyph);
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        // An unchecked tile is transparent, so only its outline shows; a checked one is filled
        // with the same link colour.
        mBackground.setColor(checked ? mColors.getCorporateLinkColor() : Color.TRANSPARENT);
        int textColor = checked ? mColors.getCorporateContrastColor() : mColors.getCorporateLinkColor();
        mIcon.setTextColor(textColor);
        mName.setTextColor(textColor);
    }

    public boolean getChecked() {
        return mChecked;
    }
}
