package net.caldetra.mea.view.fragments.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of the geofencing PendingIntent: Play services delivers geofence transitions here, and
 * the work is handed to GeofenceTransitionsJobIntentService.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent)
    }
}
