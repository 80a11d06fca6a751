/*
 * Styles the start and end marker rows of the task list after inflation: the flag icon and label
 * take the link color, the label turns bold, and the divider uses the background color from
 * MeaColor.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class GeofencingStartEndItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val colors = MeaColor.getInstance()

    /**
     * All three children are looked up by id, so the inflated layout must contain flagIcon, label
     * and divider. The superclass call comes after the styling.
     */
    override fun onFinishInflate() {

        findViewById<MeaIcoMoonTextView>(R.id.flagIcon).setTextColor(colors.corporateLinkColor)
        findViewById<MeaRegularTextView>(R.id.label).run {
            setTextColor(colors.corporateLinkColor)
            typeface = TypeFaces.bold
        }
        findViewById<MeaDivider>(R.id.divider).setBackgroundColor(colors.corporateBackgroundColor)

        super.onFinishInflate()
    }
}
