/*
 * Closing row of the task list, driven by two flags given at construction. isFinished shows the
 * checkmark glyph as soon as the row is bound. isVisited makes the nested task view available and
 * decides whether a click counts. A click that counts sets the checkmark and reports
 * CLICK_GEOFENCING_FINISH to listener with no data.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items

import kotlinx.android.synthetic.main.item_geofencing_finish.view.*
import net.caldetra.mea.R
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views.GeofencingFinishItemView

class GeofencingFinishItem(val isFinished: Boolean, val isVisited: Boolean) : BaseGefofencingTaskItem<GeofencingFinishItemView>(R.layout.item_geofencing_finish) {

    companion object {
        const val CLICK_GEOFENCING_FINISH = "geofencingFinish"
    }

    /**
     * geofencingTask is looked up as a GeofencingTaskItemView, so the layout must supply that type
     * or binding throws ClassCastException.
     */
    override fun onBindView(view: GeofencingFinishItemView) {
        view.geofencingTask.setInsideFinishItem(true)

        view.geofencingTask.setAvailable(isVisited)

        view.label.text = L.get(LKey.GEOFENCING_LBL_GOAL_REACHED)

        view.taskIcon.text = "\uE984"

        view.taskType.text = L.get(LKey.GEOFENCING_LBL_SEND_PDF)
        view.taskName.text = L.get(LKey.GEOFENCING_LBL_TEST_DRIVE_FINISHED)

        if (isFinished) {
            view.checkmark.text = "\uEB94"
        }

        // The click listener is attached even when isVisited is false; such clicks then do
        // nothing, so no checkmark appears and the listener is not called.
        view.setOnClickListener {
            if (isVisited) {
                view.checkmark.text = "\uEB94"

                listener?.onItemClicked(CLICK_GEOFENCING_FINISH)
            }
        }
    }

    override fun getViewType(): Int {
        return TYPE_FINISH
    }

    override fun getItemId(): Long {
        return Long.MAX_VALUE - 4
    }
}
