package net.caldetra.mea.model.refac.geofencing

/** Asks the server to send the finished route as a PDF to [email]. */
data class GeofencingExport(val routeId: Long, val email: String)
