/*
 * Single no-argument callback; it carries no data about the trigger.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks

interface GeofenceTriggerListener {
    fun onGeoFenceTriggered()
}
