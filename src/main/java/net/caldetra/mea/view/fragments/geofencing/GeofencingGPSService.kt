/*
 * Foreground service that keeps high-accuracy fused location updates running while geofencing is
 * active. A start action builds and connects a GoogleApiClient and moves the service to the
 * foreground with a low-priority notification on its own channel. Once the client connects,
 * updates are requested about every 3 seconds and at most once per second. A stop action removes
 * the updates if the client is connected, disconnects, leaves the foreground and stops the
 * service. Received locations are not processed here, and a failed connection asks
 * GeofencingController to stop the service.
 */
package net.caldetra.mea.view.fragments.geofencing

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import net.caldetra.mea.R
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.activities.MainActivity
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingController

class GeofencingGPSService : Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The channel id must be the same in initChannels and in the notification builder, so the
     * foreground notification posts to the channel that was created.
     */
    private val CHANNEL = "geofencingChannel"

    /**
     * Stays null until the first start action; each start action builds a new client.
     */
    var googleApiClient: GoogleApiClient? = null
    var locationRequest: LocationRequest? = null

    /**
     * The service cannot be bound; it is driven only by start and stop intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()

        // The channel is created here, before onStartCommand calls startForeground, so it exists
        // when the notification is posted.
        initChannels(applicationContext)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Intents with any other action do nothing apart from returning START_NOT_STICKY.
        if (intent.action == START_ACTION) {
            googleApiClient = GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build()
            googleApiClient!!.connect()

            // The service goes to the foreground right after connect is called, without waiting
            // for the connection to finish.
            startForeground(FOREGROUND_SERVICE_ID, notification)
        } else if (intent.action == STOP_ACTION) {
            // Updates are only requested in onConnected. So removing them is needed only when the
            // client is connected; disconnecting also ends a connection still being made.
            if (googleApiClient != null) {
                if (googleApiClient!!.isConnected) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
                }
                googleApiClient!!.disconnect()
            }
            stopForeground(true)
            stopSelf()
        }

        // START_NOT_STICKY means the system does not restart the service after killing it; a new
        // start intent is needed.
        return Service.START_NOT_STICKY
    }

    /** Called when connected to Google Play.  */
    override fun onConnected(bundle: Bundle?) {

        // Runs once the client from the start action is connected, so this is the only place
        // updates are requested.
        locationRequest = LocationRequest.create()
        locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest!!.fastestInterval = 1000L
        locationRequest!!.interval = 3000L
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest!!, this)
    }

    override fun onConnectionSuspended(i: Int) {

    }

    /**
     * Location callbacks are accepted but ignored.
     */
    override fun onLocationChanged(location: Location) {}

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.e("TAG", "onConnectionFailed " + connectionResult)

        // A failed connection stops the GPS service through GeofencingController.
        if (!connectionResult.isSuccess) {
            GeofencingController.stopGPSService()
        }
    }

    private val notification: Notification
        get() {
            val notificationIntent = Intent(this, MainActivity::class.java)
            notificationIntent.action = Intent.ACTION_MAIN
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            // ACTION_MAIN with CATEGORY_LAUNCHER opens MainActivity the way the launcher does.
            // FLAG_IMMUTABLE keeps the pending intent from being changed by others.
            val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
            return NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.ic_star_circle_white_24dp).setContentTitle(L.get(LKey.GEOFENCING_LBL_TEST_DIVE_RUNNING))
                    .setContentText(L.get(LKey.GEOFENCING_LBL_TEST_DIVE_RUNNING_TEXT))
                    .setPriority(NotificationCompat.PRIORITY_LOW).setContentIntent(pendingIntent).setLocalOnly(true)
                    .build()
        }

    private fun initChannels(context: Context) {
        // Notification channels exist only on Android 8.0 and later, so older versions skip
        // channel setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(CHANNEL, "Geofencing",
                NotificationManager.IMPORTANCE_LOW)
        channel.description = "Channel for geofencing service"
        notificationManager.createNotificationChannel(channel)
    }

    companion object {
        /**
         * Callers must send exactly these action strings; onStartCommand compares them by
         * equality.
         */
        const val START_ACTION = "net.caldetra.mea.guidance.fs.action.start"
        const val STOP_ACTION = "net.caldetra.mea.guidance.fs.action.stop"
        const val FOREGROUND_SERVICE_ID = 101
    }
}
