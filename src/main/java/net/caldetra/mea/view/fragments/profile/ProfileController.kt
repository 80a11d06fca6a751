/*
 * Fetches the profile. The handler given to onPreSuccess stores it in UserPreferences, and the
 * success callback gets no data, so callers read the profile from there. A null error callback is
 * skipped by the safe call.
 */
package net.caldetra.mea.view.fragments.profile

import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.user.UserPreferences

/** Loads the logged-in user's profile and keeps it in UserPreferences. */
object ProfileController {

    fun fetchGlobalProfile(success: () -> Unit, error: (() -> Unit)?) {
        val call = PCall(NetworkController.api.fetchProfile())
        call.onPreSuccess {
            UserPreferences.profile = this
        }
        call.onSuccess(successHandler = { success() })
        call.onError(errorHandler = { error?.invoke() })
        call.enqueue()
    }
}
