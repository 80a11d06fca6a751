/*
 * NetworkController calls onSessionExpired after a 401. It runs trySamlSessionRecovery and passes
 * the outcome to the callback as true or false. Nothing is reported while sessionRecoveryCallback
 * is unset.
 */
package net.caldetra.mea.network

import net.caldetra.mea.model.refac.session.SessionRecoveryRequest
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.SessionRecoveryCallback
import net.caldetra.mea.network.core.SessionRecoveryListener
import net.caldetra.mea.user.UserPreferences

/**
 * Restores the login session from the stored refresh token (an SSO/SAML login keeps only that) and
 * tells [sessionRecoveryCallback] whether it worked.
 */
object SessionRecoveryImpl : SessionRecoveryListener {

    var sessionRecoveryCallback: SessionRecoveryCallback? = null

    override fun onSessionExpired() {
        trySamlSessionRecovery(
                { sessionRecoveryCallback?.onSessionRecovery(true) },
                { sessionRecoveryCallback?.onSessionRecovery(false) })
    }

    fun trySamlSessionRecovery(success: () -> Unit, error: () -> Unit) {
        val call = PCall(NetworkController.api.recoverSession(SessionRecoveryRequest(UserPreferences.refreshToken ?: "")))
        // The new identifier is stored on the network thread before the success handler runs. Any
        // call sent afterwards, including those sent again, therefore carries it in the X-Session
        // header.
        call.onPreSuccess {
            UserPreferences.sessionIdentifier = sessionIdentifier
        }
        call.onSuccess(successHandler = { success() })
        call.onError(errorHandler = { error() })
        // enqueue(false) keeps a failed recovery away from httpErrorListener. loadingType stays
        // null, so no loading screen is shown.
        call.enqueue(false)
    }
}
