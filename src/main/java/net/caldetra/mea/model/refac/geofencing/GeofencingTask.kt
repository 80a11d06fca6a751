package net.caldetra.mea.model.refac.geofencing

/** A task of the test drive that was finished with this role and vehicle. */
data class GeofencingTask(val taskId: Long, val roleId: Long, val vehicleId: Long, val routeId: Long)
