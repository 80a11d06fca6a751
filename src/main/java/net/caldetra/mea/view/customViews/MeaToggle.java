package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Yes/no switch: shows the positive text on green when checked and the negative text on grey
 * otherwise. A tap flips it. The listener is told only when the state really changes, so setting
 * the stored value again writes nothing back.
 */
public class MeaToggle extends TextView {

    public interface OnCheckChangeListener {
        void OnCheckChange(boolean status);
    }

    private boolean mChecked = false;
    private String mPositiveText = "";
    private String mNegativeText = "";
    private OnCheckChangeListener mOnCheckChangeListener;

    public MeaToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> setChecked(!mChecked));
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        boolean changed = mChecked != checked;
        mChecked = checked;
        updateText();
        if (changed && mOnCheckChangeListener != null) {
            mOnCheckChangeListener.OnCheckChange(checked);
        }
    }

    public void setPositiveText(String positiveText) {
        mPositiveText = positiveText;
        updateText();
    }

    public void setNegativeText(String negativeText) {
        mNegativeText = negativeText;
        updateText();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        mOnCheckChangeListener = listener;
    }

    private void updateText() {
        setText(mChecked ? mPositiveText : mNegativeText);
        setBackgroundColor(mChecked ? Color.parseColor("#2E7D32") : Color.parseColor("#BDBDBD"));
        setTextColor(mChecked ? Color.WHITE : Color.parseColor("#212121"));
    }
}
