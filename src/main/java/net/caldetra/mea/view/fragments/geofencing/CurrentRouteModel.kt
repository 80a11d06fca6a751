package net.caldetra.mea.view.fragments.geofencing

/**
 * The running test drive: its route, the scanned vehicle, the chosen role and the task whose
 * vehicle is scanned again. Stored by GlobalPreferences.
 */
data class CurrentRouteModel(
        var routeId: Long? = null,
        var vehicleId: Long? = null,
        var roleId: Long? = null,
        var taskId: Long? = null
)
