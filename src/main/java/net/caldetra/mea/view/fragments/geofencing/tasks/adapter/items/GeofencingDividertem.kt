/*
 * Divider row that binds nothing; it reports TYPE_DIVIDER, and every instance returns the same id,
 * Long.MAX_VALUE - 3.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.views.GeofencingDividerItemView

class GeofencingDividertem : BaseGefofencingTaskItem<GeofencingDividerItemView>(R.layout.item_geofencing_divider) {

    override fun onBindView(view: GeofencingDividerItemView) {
        //do nothing
    }

    override fun getViewType(): Int {
        return TYPE_DIVIDER
    }

    override fun getItemId(): Long {
        return Long.MAX_VALUE - 3
    }
}
