/*
 * Shows the tasks of one stored route and drives the geofence tracking for that route. onCreate
 * loads the route by the id in the fragment arguments, and later steps dereference it, so the
 * fragment must be built through newInstance with an existing route id. The inflated view reports
 * clicks through viewListener, which sends each task by its type to a dialog, a scanner screen, a
 * deep link or a survey, then rebuilds the geofence list once a task is done. onStart checks GPS
 * and starts or stops tracking depending on whether the route is finished. The trigger listener,
 * set in onViewCreated and cleared in onDestroy, refreshes the list when a geofence fires.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.GeofencingQuries
import net.caldetra.mea.helper.SurveyHelper
import net.caldetra.mea.model.greenDao.Geofences
import net.caldetra.mea.model.greenDao.Routes
import net.caldetra.mea.model.greenDao.Tasks
import net.caldetra.mea.model.greenDao.Vehicles
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.MeaDialogHelper
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.SurveyFragment
import net.caldetra.mea.view.fragments.geofencing.navigation.GeoItem
import net.caldetra.mea.view.fragments.geofencing.navigation.GeofencingNavigationFragment
import net.caldetra.mea.view.fragments.geofencing.scanner.camera.ScannerCameraFragment
import net.caldetra.mea.view.fragments.geofencing.scanner.permission.ScannerPermissionFragment

class GeofencingTasksFragment : MeaFragment() {

    /**
     * Stays null when the argument is missing or zero, and every route!! below then throws.
     */
    private var route: Routes? = null
    /**
     * Set in onCreateView; the ?. calls do nothing before that.
     */
    private var view: IGeofencingTasksView? = null

    // Refreshes the geofence list on the UI thread when a geofence was triggered
    private val geofenceTriggerListener = object : GeofenceTriggerListener {
        override fun onGeoFenceTriggered() {
            mActivity.runOnUiThread {
                // Rebuilds the whole list from a fresh database query instead of patching one row,
                // so completed tasks from any source show up.
                view?.geofences = GeofencingController.createListFromData(GeofencingQuries.getGeofencesForRoute(route!!.id), route!!)
                Log.e(TAG, "Updated View after geofence trigger")
            }
        }
    }

    val viewListener: IGeofencingTasksView.IGeofencingTasksViewListener = object : IGeofencingTasksView.IGeofencingTasksViewListener {

        // Acts only once: after the route is marked finished, later clicks do nothing.
        override fun onFinishClicked() {
            if (!route!!.finished) {
                route!!.finished = true

                // The flag is persisted, so onViewCreated hides the route button and
                // checkGPSStatus stops tracking on later starts.
                DatabaseController.getDaoSession().routesDao.update(route)
                view?.hideRouteButton = true

                GeofencingController.stopGPSService()
                GeofencingController.removeAllGeofences()
                GeofencingController.createFinishDialog(layoutInflater).show()
            }
        }

        override fun onRouteClicked() {
            // Navigates to whichever geofence the query returns as next for the route.
            val nextGeofence = GeofencingQuries.getNextGeofencesForRoute(route!!.id)
            mViewController.changeFragment(GeofencingNavigationFragment.newInstance(GeoItem.from(nextGeofence)), true, true)
        }

        override fun onTaskClicked(tasks: Tasks, geofence: Geofences) {
            // Tasks whose type matches none of these strings are ignored.
            when (tasks.type) {

                "instruction" -> {
                    GeofencingController.createWaypointDialog(layoutInflater!!, context!!, tasks, object : MeaDialogHelper.DialogCallback {
                        override fun closePressed(info: String) {}

                        // Continue re-scans the vehicle; RoleFragment then marks this task done.
                        override fun onPositiveButtonClicked() {
                            // The camera scanner opens only with camera permission already
                            // granted, otherwise the permission screen opens; both get the task
                            // id.
                            val cameraGranted = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            mViewController.changeFragment(if (cameraGranted) ScannerCameraFragment.newInstance(tasks.id) else ScannerPermissionFragment.newInstance(tasks.id), true, true)
                        }

                        // Only refreshes the list; marking the task done happens in the dialog
                        // code.
                        override fun markAsDone() {
                            view?.geofences = GeofencingController.createListFromData(GeofencingQuries.getGeofencesForRoute(route!!.id), route!!)
                        }
                    }).show()
                }
                "quiz" -> {
                    // Quiz
                    mViewController.deepLinkNavigation(Controller.getInstance().currentActivity!!.resources.getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().currentConventionString + "/quiz/" + tasks.reference_id.toString())
                }
                "voting" -> {
                    // Survey
                    SurveyHelper.checkSurveyAvailable(tasks.reference_id, -1L, object : SurveyHelper.AvailableCb {
                        // Opens the survey as if from a deep link by setting the FROM_DEEPLINK
                        // flag in its arguments.
                        override fun onSurveyAvailable() {
                            val bundle = Bundle()
                            bundle.putBoolean("FROM_DEEPLINK", true)

                            val fragment = SurveyFragment(tasks.reference_id)
                            fragment.arguments = bundle
                            ViewController.getInstance().changeFragment(fragment, true, true)
                        }

                        override fun onSurveyUnavailable(reason: String) {
                            Toast.makeText(Controller.getInstance().currentActivity, reason, Toast.LENGTH_SHORT).show()
                            // Only the localized already-done message marks the task done,
                            // compared as display text; any other reason just shows the toast.
                            if (reason == L.get(LKey.SURVEY_MSG_SURVEY_ALREADY_DONE)) {
                                GeofencingController.setTasksDone(tasks, geofence.selected_role_id, geofence.selected_vehicle_id)

                                view?.geofences = GeofencingController.createListFromData(GeofencingQuries.getGeofencesForRoute(route!!.id), route!!)
                            }
                        }

                        override fun onRetryAbort() {}
                    })
                }
                "page" -> {
                    // Page
                    GeofencingController.setTasksDone(tasks, geofence.selected_role_id, geofence.selected_vehicle_id)

                    // Last parameter is the id of the page
                    mViewController.deepLinkNavigation(Controller.getInstance().currentActivity!!.resources.getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().currentConventionString + "/page/" + tasks.reference_id.toString())
                }
            }
        }

        // Opens the role dialog for the tapped vehicle.
        override fun onRoleClicked(vehicle: Vehicles) {
            GeofencingController.createRoleDialog(layoutInflater!!, context!!, vehicle).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getLong yields 0 when the key is absent, so the zero check also covers a missing
        // argument.
        val routeId = arguments?.getLong(ARG_ROUTE_ID)
        if (routeId != null && routeId != 0L) {
            route = DatabaseController.getDaoSession().routesDao.load(routeId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a GeofencingTasksViewImpl, or this cast throws.
        view = inflater.inflate(R.layout.fragment_geofencing_tasks, container, false) as GeofencingTasksViewImpl
        view!!.viewListener = viewListener

        return (view as GeofencingTasksViewImpl)
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        view?.initializeView()

        // The controller keeps one listener slot, so the fragment that registered last receives
        // triggers.
        GeofencingController.geofenceTriggerListener = geofenceTriggerListener

        // A finished route has no next geofence to navigate to, so its route button stays hidden.
        view?.hideRouteButton = route!!.finished
    }

    override fun onStart() {
        super.onStart()

        // The menu button stays disabled while the title, dropdown and result target are set up,
        // then is enabled again.
        super.disableMenuButton()

        super.setTitle(L.get(LKey.GEOFENCING_LBL_TEST_DRIVE))

        TitlebarMoreButtonHelper.generateDropdownOnboarding(view?.dropdown, this)

        // Routes custom activity results to this fragment until onDestroy clears it.
        mActivity!!.setFragmentForCustomActivityResult(this)

        super.enableMenuButton()

        // Runs on every start, so coming back from the location settings screen repeats the check.
        checkGPSStatus()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on each resume so returning from a scanner, survey or page shows the updated
        // task state.
        view?.geofences = GeofencingController.createListFromData(GeofencingQuries.getGeofencesForRoute(route!!.id), route!!)
    }

    override fun onDestroy() {
        // Both registrations are cleared so the activity and controller keep no reference to this
        // destroyed fragment.
        mActivity!!.setFragmentForCustomActivityResult(null)
        GeofencingController.geofenceTriggerListener = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // A denial shows a toast only when a rationale should be shown. A grant, or an empty
        // result array from a cancelled request, runs the GPS check again.
        if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(mActivity, R.string.permission_location_deny, Toast.LENGTH_SHORT).show()
            }
        } else {
            checkGPSStatus()
        }
    }

    /**
     * Returns an empty name; setName below ignores its argument.
     */
    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String) {}

    /**
     * From API 23 on, tracking starts only if the GPS provider is enabled; otherwise the user is
     * asked to turn it on. Below API 23 the provider is not checked. For a finished route,
     * tracking is stopped and geofences are removed instead.
     */
    private fun checkGPSStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val locationManager = mActivity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (!route!!.finished) {
                    GeofencingController.startGPSService()

                    // Registers only the next geofence of the route, not all of them.
                    GeofencingController.startGeoFencingAPI(GeofencingQuries.getNextGeofencesForRoute(route!!.id))
                } else {
                    GeofencingController.stopGPSService()
                    GeofencingController.removeAllGeofences()
                }
            } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                // The dialog cannot be dismissed by back or outside taps. Settings opens the
                // location source screen, and Cancel leaves tracking off until the next check.
                val builder = AlertDialog.Builder(mActivity)
                builder.setMessage("You need GPS for this app. Please turn on GPS in Settings.")
                    .setTitle("Unable to find current position").setCancelable(false)
                    .setPositiveButton("Settings"
                    ) { _, _ -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                    .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                val alert = builder.create()
                alert.show()
            }
        } else {
            if (!route!!.finished) {
                GeofencingController.startGPSService()

                GeofencingController.startGeoFencingAPI(GeofencingQuries.getNextGeofencesForRoute(route!!.id))
            } else {
                GeofencingController.stopGPSService()
                GeofencingController.removeAllGeofences()
            }
        }
    }

    companion object {

        /**
         * Log tag taken from the class name.
         */
        val TAG: String = GeofencingTasksFragment::class.java.simpleName
        /**
         * Bundle key shared by newInstance and onCreate.
         */
        private val ARG_ROUTE_ID = "routeId"

        @JvmStatic
        fun newInstance(routeId: Long): GeofencingTasksFragment {
            val fragment = GeofencingTasksFragment()
            val args = Bundle()
            args.putLong(ARG_ROUTE_ID, routeId)
            fragment.arguments = args
            return fragment
        }
    }
}
