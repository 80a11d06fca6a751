package net.caldetra.mea.model.refac.profile

/** The logged-in user's profile. */
data class Profile(
        val email: String? = null,
        val firstname: String? = null,
        val lastname: String? = null,
        val personTicket: String? = null
)
