/*
 * Fetches conventions over the network. The onPreSuccess handler replaces the stored conventions
 * with the received list, and the success handler is handed the same list.
 */
package net.caldetra.mea.view.fragments.convention

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.Convention
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall

/** Loads the list of conventions and stores it in place of the last one. */
object ConventionController {

    fun fetchConventions(successHandler: (List<Convention>) -> Unit) {
        val call = PCall(NetworkController.api.fetchConventions())
        call.onPreSuccess {
            val conventions = this
            val session = DatabaseController.getDaoSession()
            // Runs in one greenDAO transaction, so a failed insert rolls back the delete and the
            // old list stays.
            session.runInTx {
                session.conventionDao.deleteAll()
                session.conventionDao.insertInTx(conventions)
            }
        }
        call.onSuccess(successHandler = { successHandler(this) })
        call.enqueue()
    }
}
