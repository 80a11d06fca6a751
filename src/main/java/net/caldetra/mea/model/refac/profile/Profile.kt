package net.caldetra.mea.model.refac.profile

/** The logged-in user's profile: the e-mail address and the ticket of the person. */
data class Profile(
        val email: String? = null,
        val personTicket: String? = null
)
