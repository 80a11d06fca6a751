/*
 * Each fetch runs a PCall and, in its onPreSuccess callback, writes the received version numbers
 * to GlobalPreferences. It then passes the same VersionsResponse to the caller's success handler,
 * and errors go to the error handler unchanged. The global fetch stores only the config version,
 * under the empty key that ConfigController also uses for the global config. The convention fetch
 * stores the config, offline and persons versions under the convention id.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.ErrorStruct
import net.caldetra.mea.model.refac.VersionsResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.settings.GlobalPreferences

/** Loads the server's current data versions and stores them as the versions the app has. */
object VersionController {

    fun fetchGlobalVersions(successHandler: (VersionsResponse) -> Unit, errorHandler: (ErrorStruct) -> Unit) {
        val call = PCall(NetworkController.api.fetchGlobalVersions())
        call.onPreSuccess {
            GlobalPreferences.getInstance().setVersionConfig(config, "")
        }
        call.onSuccess(successHandler = { successHandler(this) })
        call.onError(errorHandler = { errorHandler(this) })
        call.enqueue()
    }

    fun fetchConventionVersions(conventionId: String, successHandler: (VersionsResponse) -> Unit, errorHandler: (ErrorStruct) -> Unit) {
        val call = PCall(NetworkController.api.fetchConventionVersions(conventionId))
        call.onPreSuccess {
            val preferences = GlobalPreferences.getInstance()
            preferences.setVersionConfig(config, conventionId)
            preferences.setVersionOffline(offline, conventionId)
            preferences.setVersionPersons(persons, conventionId)
        }
        call.onSuccess(successHandler = { successHandler(this) })
        call.onError(errorHandler = { errorHandler(this) })
        call.enqueue()
    }
}
