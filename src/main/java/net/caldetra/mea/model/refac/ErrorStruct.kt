package net.caldetra.mea.model.refac

/** A failed call: the HTTP status code (-1 when no answer came). */
data class ErrorStruct(val code: Int)
