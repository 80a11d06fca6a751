/*
 * Styles the role card of the task list: a flat card in the lighter background color, role label
 * and role text in the lighter font color with the role in bold, and a name in the link color that
 * is cut off at its end with an ellipsis.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

import androidx.cardview.widget.CardView

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class GeofencingRoleItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    private val colors = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Zero elevation removes the card shadow, and turning off corner overlap prevention keeps
        // the card from adding inner padding for its rounded corners.
        this.cardElevation = 0.0F
        this.preventCornerOverlap = false
        this.setCardBackgroundColor(colors.lighterBackgroundColor)
        this.findViewById<MeaRegularTextView>(R.id.roleLabel).setTextColor(colors.lighterFontColor)

        findViewById<MeaRegularTextView>(R.id.role).apply {
            setTextColor(colors.lighterFontColor)
            typeface = TypeFaces.bold
        }

        findViewById<MeaRegularTextView>(R.id.name).apply {
            // Called before the link color is set, so the color set on the next line comes after
            // whatever disableColorChange does to the view's own color handling.
            disableColorChange()
            setTextColor(colors.corporateLinkColor)
            ellipsize = TextUtils.TruncateAt.END
        }

    }
}
