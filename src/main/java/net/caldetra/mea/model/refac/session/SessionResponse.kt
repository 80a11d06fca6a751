/*
 * The answer of session/recover; SessionRecoveryImpl stores sessionIdentifier as the new session.
 */
package net.caldetra.mea.model.refac.session

data class SessionResponse(val sessionIdentifier: String = "")
