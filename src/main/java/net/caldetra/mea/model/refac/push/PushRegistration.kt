package net.caldetra.mea.model.refac.push

/** The device's push registration at the CMS: which device, in which language, push on or off. */
data class PushRegistration(val uuid: String, val language: String, val enabled: Boolean)
