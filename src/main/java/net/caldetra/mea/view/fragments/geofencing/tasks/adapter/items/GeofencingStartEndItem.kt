/*
 * Start or end marker row; the StartEndItemType given at construction decides which localized
 * label and which icon glyph onBindView sets.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items

import kotlinx.android.synthetic.main.item_geofencing_start_end.view.*
import net.caldetra.mea.R
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views.GeofencingStartEndItemView

class GeofencingStartEndItem(val itemType: StartEndItemType) : BaseGefofencingTaskItem<GeofencingStartEndItemView>(R.layout.item_geofencing_start_end) {

    override fun onBindView(view: GeofencingStartEndItemView) {
        // The when covers both enum values, so every item sets both the label and the icon.
        when(itemType) {
            StartEndItemType.START -> {
                view.label.text = L.get(LKey.GEOFENCING_LBL_STARTPOINT)
                view.flagIcon.text = "\uEAE7"
            }
            StartEndItemType.END -> {
                view.label.text = L.get(LKey.GEOFENCING_LBL_ENDPOINT)
                view.flagIcon.text = "\uEAE8"
            }
        }
    }

    override fun getViewType(): Int {
        return TYPE_START_END
    }

    /**
     * START and END items both return Long.MAX_VALUE - 1, so a list holding one of each has two
     * rows with the same id.
     */
    override fun getItemId(): Long {
        return Long.MAX_VALUE - 1
    }

    enum class StartEndItemType {
        START,
        END
    }
}
