/*
 * Handles geofence events queued as JobIntentService work: an enter transition is turned into the
 * ids of the geofences that fired, and each id is parsed as a number, marked visited and used to
 * load tasks for the current route's role and vehicle. If tasks were found while the app is in the
 * background or the screen is locked, a pending push notification is queued and handling ends.
 * Otherwise, when a live activity exists, an in-app waypoint notification with vibration is shown
 * for any tasks, and the geofence listener is triggered. Error events and other transitions are
 * only logged.
 */
package net.caldetra.mea.view.fragments.geofencing

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.JobIntentService
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.constants.NotificationConst
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.NotificationController
import net.caldetra.mea.controll.PushController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.GeofencingQuries
import net.caldetra.mea.model.greenDao.Notifications
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.MeaVibrator
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingController
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingTasksFragment

class GeofenceTransitionsJobIntentService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // An event that carries an error has no usable transition or geofences, so it is logged
        // and dropped.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "Geofencing Error: " + geofencingEvent.getErrorCode())
            return
        }

        val geofenceTransition = geofencingEvent.geofenceTransition
        // Only enter transitions are processed; exit and dwell events fall through to the log
        // branch at the end.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            val triggeringGeofences = geofencingEvent.triggeringGeofences
            val geofenceTransitionDetails = getGeofenceTransitionDetails(triggeringGeofences)
            val mainApp = Controller.getInstance().currentApplication as Main
            val currentActivity = Controller.getInstance().currentActivity
            val tasks = ArrayList<Any>()
            // getGeofenceTransitionDetails joins ids with ", ", so a comma means several geofences
            // fired, e.g. "12, 15" splits into "12" and " 15", and the trim removes the space
            // before toLong. Request ids must therefore be numeric strings.
            if (geofenceTransitionDetails.contains(",")) {
                val geofenceIDs = geofenceTransitionDetails.replace("\"", "").split(",")
                for (geofenceID in geofenceIDs) {
                    GeofencingController.setGeofenceVisited(geofenceID.trim { it <= ' ' }.toLong())
                    // roleId and vehicleId are forced non-null, so a current route with both
                    // values must be set before any enter event arrives.
                    tasks.addAll(GeofencingQuries.getTasksForGeofence(geofenceID.trim { it <= ' ' }.toLong(),
                            GlobalPreferences.getInstance().currentRoute.roleId!!,
                            GlobalPreferences.getInstance().currentRoute.vehicleId!!))
                }
            } else {
                // A single id has no separator and is parsed as is.
                GeofencingController.setGeofenceVisited(geofenceTransitionDetails.toLong())
                tasks.addAll(GeofencingQuries.getTasksForGeofence(geofenceTransitionDetails.toLong(),
                        GlobalPreferences.getInstance().currentRoute.roleId!!,
                        GlobalPreferences.getInstance().currentRoute.vehicleId!!))
            }

            // The pending push path is used only when tasks exist; with no tasks the code goes on
            // to the activity check even in the background.
            if (!tasks.isEmpty() && (!Utils.isInForeground(mainApp) || Utils.isScreenLocked(mainApp))) {
                sendNotification()
                return
            }

            if (currentActivity != null && !currentActivity.isDestroyed) {
                val deepLink: String

                // No deep link is set when the geofencing tasks screen is already shown. Otherwise
                // the link has the form <custom_schema>://<convention>/geofencing.
                deepLink = if (ViewController.getCurrentFragment() is GeofencingTasksFragment) {
                    ""
                } else {
                    Controller.getInstance().currentActivity.resources.getString(R.string.custom_schema) + "://" +
                            GlobalPreferences.getInstance().currentConventionString + "/geofencing"
                }

                if (!tasks.isEmpty()) {
                    NotificationController.getInstance()
                            .setType(NotificationConst.eNotificationType.WAYPOINT)
                            .setMessage(L.get(LKey.GEOFENCING_LBL_REACHED_WAYPOINT))
                            .setPositiveButtonText(L.get(LKey.GEOFENCING_LBL_OPEN_TASK))
                            .setNegativeButtonText(L.get(LKey.GENERAL_BTN_CLOSE))
                            .setDeepLink(deepLink)
                            .setTimestamp(L.get(LKey.GENERAL_LBL_JUST_NOW))
                            .show()
                    MeaVibrator.vibrate(Controller.getInstance().currentActivity)
                }
                // Runs whether or not tasks were found, so listeners see every enter event handled
                // while an activity is alive.
                GeofencingController.triggerGeofenceListener()
            }
        } else {
            Log.e(TAG, "Invalid Geofence Transition: $geofenceTransition")
        }
    }

    /**
     * Collects each triggering geofence's requestId and joins them with ", ", e.g. ids 12 and 15
     * give "12, 15".
     */
    private fun getGeofenceTransitionDetails(triggeringGeofences: List<Geofence>): String {

        val triggeringGeofencesIdsList = ArrayList<String>()
        for (geofence in triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.requestId)
        }
        return TextUtils.join(", ", triggeringGeofencesIdsList)
    }

    /**
     * Builds a stored notification with the same link shape as the in-app deep link and hands it
     * to PushController for later delivery.
     */
    private fun sendNotification() {
        val notification = Notifications()
        notification.reference_id = "geofence"
        notification.convention_id = GlobalPreferences.getInstance().currentConventionLong
        notification.type = NotificationConst.eNotificationType.WAYPOINT.name
        notification.message = L.get(LKey.GEOFENCING_LBL_REACHED_WAYPOINT)
        notification.link = resources.getString(R.string.custom_schema) + "://" +
                GlobalPreferences.getInstance().currentConventionString + "/geofencing"

        PushController.addToPending(notification, true, false)
    }

    /**
     * Maps a transition constant to a readable label; any other value gets the fallback text.
     */
    private fun getTransitionString(transitionType: Int): String {
        when (transitionType) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> return "Geofence enter"
            Geofence.GEOFENCE_TRANSITION_EXIT -> return "Geofence exit"
            Geofence.GEOFENCE_TRANSITION_DWELL -> return "Geofence dwell"
            else -> return "Uknown geofence transition"
        }
    }

    companion object {
        private val JOB_ID = 573

        private val TAG = "GeofenceTransitionsIS"

        private val CHANNEL_ID = "channel_01"

        /**
         * Every enqueue uses the fixed JOB_ID, as JobIntentService expects one job id per service
         * class.
         */
        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(context, GeofenceTransitionsJobIntentService::class.java, JOB_ID, intent)
        }
    }
}
