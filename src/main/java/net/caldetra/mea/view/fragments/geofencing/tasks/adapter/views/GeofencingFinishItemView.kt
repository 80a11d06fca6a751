/*
 * Styles the closing row of the task list with MeaColor's lighter background and link-colored
 * label, and on tablets gives it extra bottom space.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class GeofencingFinishItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val colors = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()

        this.setBackgroundColor(colors.lighterBackgroundColor)
        findViewById<MeaRegularTextView>(R.id.label).setTextColor(colors.corporateLinkColor)

        // The cast relies on the row being inflated with a RecyclerView as parent, which sets
        // RecyclerView.LayoutParams before onFinishInflate; any other parent makes the cast throw.
        // Assigning layoutParams back applies the 160 dp margin.
        if (Utils.isTablet(context)) {
            val params = layoutParams as RecyclerView.LayoutParams
            params.bottomMargin = Utils.convertDpToPixel(160.0f).toInt()
            layoutParams = params
        }


    }
}
