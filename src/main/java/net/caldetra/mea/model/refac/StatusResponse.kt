package net.caldetra.mea.model.refac

/** The server's answer to a report the app sends, e.g. {"status":"ok"}. */
data class StatusResponse(val status: String = "")
