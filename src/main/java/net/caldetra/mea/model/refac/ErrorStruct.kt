package net.caldetra.mea.model.refac

/** A failed call: the HTTP status code (-1 when no answer came) and its message. */
data class ErrorStruct(val code: Int, val message: String)
