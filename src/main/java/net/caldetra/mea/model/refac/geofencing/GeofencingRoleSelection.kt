package net.caldetra.mea.model.refac.geofencing

/** The tracking role chosen for a vehicle of the test drive, at [dateInSec] (epoch seconds). */
data class GeofencingRoleSelection(val roleId: Long, val vehicleId: Long, val routeId: Long, val dateInSec: Long)
