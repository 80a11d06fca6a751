/*
 * Keeps a convention's person list in the local database in step with the server. fetchPersons
 * picks a full fetch or a fetch of changes since the stored sync timestamp, stores the received
 * persons and the answer's timestamp in the pre-success step, and then gives the timestamp to the
 * caller. On error it first calls resetVersionCode and then reports the error code.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.model.refac.ErrorStruct
import net.caldetra.mea.model.refac.person.PersonsResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences

object PersonController {

    fun fetchPersons(
            conventionId: String,
            successHandler: (String) -> Unit,
            errorHandler: (Int) -> Unit
    ){
        // conventionId must be numeric; toLong throws NumberFormatException otherwise, before any
        // request is built.
        val timestampOfLast = PersonQueries().getTimestampOfLastSyncPersonList(conventionId.toLong())
        // only fetch the changes since the last sync if a sync has happened before
        val call = if(timestampOfLast.isNotBlank()) {
            PCall(NetworkController.api.fetchPersonsByTimestamp(conventionId, timestampOfLast))
        }else{
            PCall(NetworkController.api.fetchPersons(conventionId))
        }

        call.loadingType = eLoadingType.NOTIFICATION
        // Writing to the database is registered in this step, apart from the caller's success
        // handler, which only receives the timestamp.
        call.onPreSuccess {
            fetchPersonsPreSuccess(conventionId)
        }
        call.onSuccess(successHandler = {
            fetchPersonsSuccess(successHandler)
        })
        call.onError(errorHandler = {
            fetchPersonsError(conventionId, errorHandler)
        })
        call.enqueue(false)
    }

    /**
     * Sets the persons version to -1 and the stored sync timestamp to "1". Because "1" is not
     * blank, the next fetchPersons for this convention takes the by-timestamp branch and sends
     * "1".
     */
    internal fun resetVersionCode(conventionId: String) {
        GlobalPreferences.getInstance().setVersionPersons(-1L, conventionId)
        PersonQueries().insertOrUpdateTimestampOfPersonListSync(conventionId.toLong(), "1")
    }

    /**
     * Stores the persons that arrived and the server time of this answer, from which the next
     * fetchPersons asks for changes.
     */
    private fun PersonsResponse.fetchPersonsPreSuccess(conventionId: String) {
        PersonQueries().insertOrReplacePersons(persons)
        PersonQueries().insertOrUpdateTimestampOfPersonListSync(conventionId.toLong(), timestamp)
    }

    private fun PersonsResponse.fetchPersonsSuccess(successHandler: (String) -> Unit) {
        successHandler(timestamp)
    }

    /**
     * The reset runs before errorHandler, so a caller that retries from the handler already sees
     * the reset sync state.
     */
    private fun ErrorStruct.fetchPersonsError(conventionId: String, errorHandler: (Int) -> Unit) {
        resetVersionCode(conventionId)
        errorHandler(code)
    }
}
