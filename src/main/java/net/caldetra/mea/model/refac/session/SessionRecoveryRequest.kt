package net.caldetra.mea.model.refac.session

/** Trades a refresh token (kept after an SSO login) for a new session. */
data class SessionRecoveryRequest(val refreshToken: String)
