/*
 * Contract for a task-list view: a RecyclerView showing the geofences items, a flag hiding the
 * route button, and a listener for finish, route, task and role clicks.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.caldetra.mea.model.greenDao.Geofences
import net.caldetra.mea.model.greenDao.Tasks
import net.caldetra.mea.model.greenDao.Vehicles
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.BaseGefofencingTaskItem

interface IGeofencingTasksView {

    val dropdown: View?

    var viewImpl: View?

    val recyclerView: RecyclerView?

    var hideRouteButton: Boolean

    var viewListener: IGeofencingTasksViewListener?

    var geofences: List<BaseGefofencingTaskItem<*>>

    fun initializeView()

    interface IGeofencingTasksViewListener {
        fun onFinishClicked()

        fun onRouteClicked()

        // Receives the clicked task together with a geofence.
        fun onTaskClicked(tasks: Tasks, geofence: Geofences)

        fun onRoleClicked(vehicle: Vehicles)
    }
}
