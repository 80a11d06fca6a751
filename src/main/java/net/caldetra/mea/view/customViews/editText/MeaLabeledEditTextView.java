/*
 * Wraps a single full-width EditText in a LinearLayout: typed text in the theme's font colour, and
 * the hint, which serves as the label, in the lighter font colour. Callers set hint and text
 * through the wrapper, or use getInput to reach the field itself, e.g. to read what was typed.
 */
package net.caldetra.mea.view.customViews.editText;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.caldetra.mea.util.MeaColor;

/**
 * Text field whose hint serves as its label, in the theme's font colours.
 */
public class MeaLabeledEditTextView extends LinearLayout {

    private final EditText mInput;

    public MeaLabeledEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MeaColor colors = MeaColor.getInstance();
        mInput = new EditText(context);
        mInput.setTextColor(colors.getFontColor());
        mInput.setHintTextColor(colors.getLighterFontColor());
        // MATCH_PARENT width makes the field span the whole wrapper.
        addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInput() {
        return mInput;
    }

    public void setInputHint(String hint) {
        mInput.setHint(hint);
    }

    public void setInputText(String text) {
        mInput.setText(text);
    }
}
