/*
 * Styles the divider row once its children are inflated: the background uses the theme's
 * background color, and both divider lines use the lighter font color from MeaColor.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor

class GeofencingDividerItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val colors = MeaColor.getInstance()

    /**
     * The child lookups work only here, because the children exist only after inflation; the
     * superclass call comes after the styling.
     */
    override fun onFinishInflate() {
        this.setBackgroundColor(colors.backgroundColor)

        this.findViewById<View>(R.id.topDivider).setBackgroundColor(colors.lighterFontColor)
        this.findViewById<View>(R.id.bottomDivider).setBackgroundColor(colors.lighterFontColor)

        super.onFinishInflate()
    }
}
