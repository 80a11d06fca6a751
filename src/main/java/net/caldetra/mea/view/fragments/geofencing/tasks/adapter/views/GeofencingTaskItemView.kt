package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView

/**
 * Row of one task: styled as done, milestone (instruction), available or not, and plain when it
 * sits inside the finish row.
 */
class GeofencingTaskItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val colors = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()
        setBackgroundColor(colors.backgroundColor)
    }

    fun setDone(done: Boolean) {
        findViewById<MeaIcoMoonTextView>(R.id.checkmark).setTextColor(if (done) colors.corporateLinkColor else colors.lighterFontColor)
        // Done rows get no availability styling, so a recycled dimmed row is reset here.
        if (done) alpha = 1f
    }

    fun setMilestone(milestone: Boolean) {
        findViewById<MeaIcoMoonTextView>(R.id.taskIcon).setTextColor(if (milestone) colors.corporateLinkColor else colors.fontColor)
    }

    fun setAvailable(available: Boolean) {
        alpha = if (available) 1f else 0.4f
    }

    fun setInsideFinishItem(inside: Boolean) {
        if (inside) setBackgroundColor(Color.TRANSPARENT)
    }
}
