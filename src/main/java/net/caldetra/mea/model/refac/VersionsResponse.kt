package net.caldetra.mea.model.refac

/** The current versions of the server's data; the global versions carry only [config]. */
data class VersionsResponse(val config: Long = 0, val offline: Long = 0, val persons: Long = 0)
