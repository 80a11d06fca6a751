/*
 * Sends a rating for one event of a convention to the server and reports the outcome through the
 * caller's two callbacks. On success the caller gets only the status text of the StatusResponse,
 * and on error only the numeric code of the ErrorStruct. The two private extension functions take
 * those values out of the response objects.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.ErrorStruct
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.event.EventRatingRequest
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType

object EventRatingController {
    fun sendEventRating(
            conventionId: String,
            eventRating: EventRatingRequest,
            successHandler: (String) -> Unit,
            errorHandler: (Int) -> Unit
           ) {
        val call = PCall(NetworkController.api.sendEventRating(
                conventionId,
                eventRating
        ))
        call.loadingType = eLoadingType.NOTIFICATION
        // The wrapper lambdas get what the call delivers as their receiver and pass the caller's handlers on
        // to sendEventRatingSuccess and sendEventRatingError.
        call.onSuccess(successHandler = {
            sendEventRatingSuccess(successHandler)
        })
        call.onError(errorHandler = {
            sendEventRatingError(errorHandler)
        })
        call.enqueue(false)
    }

    private fun StatusResponse.sendEventRatingSuccess(successHandler: (String) -> Unit) {
        successHandler(status)
    }

    /**
     * Only the integer code reaches the caller; the rest of the ErrorStruct is not passed on.
     */
    private fun ErrorStruct.sendEventRatingError(errorHandler: (Int) -> Unit) {
        errorHandler(code)
    }
}
