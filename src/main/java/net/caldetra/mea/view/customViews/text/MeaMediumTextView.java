/*
 * Applies the medium sans-serif face that TypeFaces.initialize creates, reading it at
 * construction, so initialize must run before any of these views is inflated.
 */
package net.caldetra.mea.view.customViews.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.caldetra.mea.util.TypeFaces;

/**
 * Medium-weight text (e.g. dialog buttons).
 */
public class MeaMediumTextView extends AppCompatTextView {

    public MeaMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypeFaces.INSTANCE.getMedium());
    }
}
