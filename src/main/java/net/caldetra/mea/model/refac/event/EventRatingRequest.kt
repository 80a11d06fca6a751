package net.caldetra.mea.model.refac.event

/** Body of the event rating call. */
data class EventRatingRequest(val eventId: Long, val rating: Int, val comment: String)
