/*
 * Row showing a role string and the name of a Vehicles record; tapping the name sends
 * CLICK_GEOFENCING_NAME and the vehicle to listener.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items

import kotlinx.android.synthetic.main.item_geofencing_role.view.*
import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Vehicles
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views.GeofencingRoleItemView

class GeofencingRoleItem(val role: String, val vehicle: Vehicles) : BaseGefofencingTaskItem<GeofencingRoleItemView>(R.layout.item_geofencing_role) {

    companion object {
        const val CLICK_GEOFENCING_NAME = "geofencingName"
    }

    override fun onBindView(view: GeofencingRoleItemView) {
        view.roleLabel.text = L.get(LKey.GEOFENCING_LBL_ROLE)
        view.role.text = role
        view.name.text = vehicle.name

        // Only the name view takes clicks, not the whole row; the vehicle goes in the data
        // argument and data2 keeps its null default.
        view.name.setOnClickListener {
            listener?.onItemClicked(CLICK_GEOFENCING_NAME, vehicle)
        }
    }

    override fun getViewType(): Int {
        return TYPE_ROLE
    }

    override fun getItemId(): Long {
        return Long.MAX_VALUE - 2
    }
}
