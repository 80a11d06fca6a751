package net.caldetra.mea.helper

import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

object SurveyHelper {

    interface AvailableCb {
        fun onSurveyAvailable()
        fun onSurveyUnavailable(reason: String)
        fun onRetryAbort()
    }

    /**
     * Asks the server whether this device can still answer the survey of the current convention.
     * It is unavailable once answered (reason SURVEY_MSG_SURVEY_ALREADY_DONE) or when closed;
     * onRetryAbort tells that the server could not be asked. [eventId] is -1 for a survey of no
     * event; the check is the same either way.
     */
    @JvmStatic
    fun checkSurveyAvailable(surveyId: Long, @Suppress("UNUSED_PARAMETER") eventId: Long, cb: AvailableCb) {
        val preferences = GlobalPreferences.getInstance()
        val call = PCall(NetworkController.api.checkSurvey(preferences.getCurrentConventionString(), surveyId, preferences.getUUID()))
        call.loadingType = eLoadingType.VIEW
        call.onSuccess(successHandler = {
            when {
                done -> cb.onSurveyUnavailable(L.get(LKey.SURVEY_MSG_SURVEY_ALREADY_DONE))
                !open -> cb.onSurveyUnavailable(L.get(LKey.ALERT_MSG_NO_CONTENT))
                else -> cb.onSurveyAvailable()
            }
        })
        call.onError(errorHandler = { cb.onRetryAbort() })
        call.enqueue()
    }
}
