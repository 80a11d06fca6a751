/*
 * Turns a route's stored geofences and tasks into the ordered item list a task screen shows. It
 * writes the chosen role, vehicle, visited and done flags back through the greenDAO session, and
 * registers the geofences with the Play Services geofencing client so that entering one sends a
 * broadcast to GeofenceBroadcastReceiver. Most methods read the current route (route id, role id,
 * vehicle id) from GlobalPreferences, so a current route must be set before they are called. The
 * singleton keeps the client, the fence list and a cached PendingIntent across calls:
 * startGeoFencingAPI fills them, setGeofenceVisited removes one fence, and removeAllGeofences
 * drops every registration. Finished tasks, role choices and PDF exports go to the server through
 * PCall, with success and error handlers supplied by the caller.
 */
package net.caldetra.mea.view.fragments.geofencing.tasks

import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.database.customQueries.GeofencingQuries
import net.caldetra.mea.model.greenDao.Geofences
import net.caldetra.mea.model.greenDao.Routes
import net.caldetra.mea.model.greenDao.Tasks
import net.caldetra.mea.model.greenDao.Vehicles
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.geofencing.GeofencingExport
import net.caldetra.mea.model.refac.geofencing.GeofencingRoleSelection
import net.caldetra.mea.model.refac.geofencing.GeofencingTask
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaDialogHelper
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaMediumTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.geofencing.CurrentRouteModel
import net.caldetra.mea.view.fragments.geofencing.GeofenceBroadcastReceiver
import net.caldetra.mea.view.fragments.geofencing.GeofencingGPSService
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.BaseGefofencingTaskItem
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.GeofencingDividertem
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.GeofencingFinishItem
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.GeofencingRoleItem
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.GeofencingStartEndItem
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.GeofencingTaskItem

object GeofencingController {

    /**
     * Values compared with Geofences.type in createListFromData; a geofence whose type matches
     * none of them adds nothing to the list.
     */
    object TYPE {
        const val START = "start"
        const val MILESTONE = "milestone"
        const val WAYPOINT = "waypoint"
        const val NAVIGATION = "navigation"
        const val END = "end"
    }

    const val ARG_MILESTONE = "milestone"

    /**
     * Assigned by whoever wants to hear about geofence triggers; while it is null,
     * triggerGeofenceListener does nothing.
     */
    var geofenceTriggerListener: GeofenceTriggerListener? = null

    /**
     * Stays null until startGeoFencingAPI runs with a non-empty list, so removeAllGeofences and
     * removeGeofenceFromList do nothing before that.
     */
    private var geofencingClient: GeofencingClient? = null
    /**
     * The Geofence objects last handed to the client, read by getGeofencingRequest; after a
     * removal succeeds it is replaced with a filtered copy.
     */
    private var geofenceList: ArrayList<Geofence> = ArrayList()
    /**
     * Built once by getGeofencePendingIntent and reused, so adding and removing fences refer to
     * the same PendingIntent.
     */
    private var geofencePendingIntent: PendingIntent? = null

    /**
     * Launches on GlobalScope with Dispatchers.Main so the listener runs on the main thread
     * whatever thread calls this; the call returns before the listener has run.
     */
    fun triggerGeofenceListener() {
        GlobalScope.launch(Dispatchers.Main) {
            geofenceTriggerListener?.onGeoFenceTriggered()
        }
    }

    /**
     * Walks the geofences in list order and appends header, role, task, divider and finish items
     * by type; an empty list gives an empty result. The role and vehicle used to query tasks come
     * from the geofence's stored selection when the route is finished or a selection is already
     * stored, otherwise from the current route. Example: unfinished route, geofence with no stored
     * role, current roleId 7, so the tasks are loaded for role 7.
     */
    fun createListFromData(geofences: List<Geofences>, route: Routes): List<BaseGefofencingTaskItem<*>> {
        val items: MutableList<BaseGefofencingTaskItem<*>> = mutableListOf()
        if (geofences.isNotEmpty()) {
            val globalPreferences = GlobalPreferences.getInstance()
            val currentRouteModel = globalPreferences.getCurrentRoute()
            var stopped = false
            geofences.forEach {
                // On a finished route these stored ids must be non-null for START, END, MILESTONE
                // and WAYPOINT geofences, because the task lookups below force-unwrap them.
                val roleId =
                        if (route.getFinished() || it.getSelected_role_id() != null) {
                            it.getSelected_role_id()
                        } else {
                            currentRouteModel.roleId!!
                        }

                val vehicleId =
                        if (route.getFinished() || it.getSelected_vehicle_id() != null) {
                            it.getSelected_vehicle_id()
                        } else {
                            currentRouteModel.vehicleId!!
                        }

                // Once stopped is set, later geofences still pass through forEach but add nothing,
                // so the list ends at the first open milestone.
                if (!stopped) {
                    // The elvis return@forEach skips a geofence with a null type and moves on to
                    // the next one, acting as a continue.
                    when (it.type ?: return@forEach) {
                        TYPE.START -> {
                            // Must run before createRoleItem, which loads the role and vehicle
                            // from the ids this call stores when none are set yet.
                            if (!route.finished) setRoleAndLocationToGeofenceDao(it, currentRouteModel)

                            items.add(
                                    GeofencingStartEndItem(
                                            GeofencingStartEndItem.StartEndItemType.START
                                    )
                            )
                            // The START block always gets a role item; its tasks follow with no
                            // leading divider.
                            items.add(createRoleItem(it))
                            items.addAll(
                                    getTaskItemListForGeofence(
                                            it,
                                            false,
                                            roleId!!,
                                            vehicleId!!
                                    )
                            )
                        }
                        TYPE.END -> {
                            if (!route.finished) setRoleAndLocationToGeofenceDao(it, currentRouteModel)

                            // indexOf finds the first equal element, and the element before it
                            // must exist, so END is expected never to be the first geofence. The
                            // role item is repeated only when a milestone comes directly before.
                            if (geofences[geofences.indexOf(it) - 1].type == TYPE.MILESTONE) {
                                items.add(createRoleItem(it))
                            }

                            items.add(
                                    GeofencingStartEndItem(
                                            GeofencingStartEndItem.StartEndItemType.END
                                    )
                            )

                            items.addAll(
                                    getTaskItemListForGeofence(
                                            it,
                                            false,
                                            roleId!!,
                                            vehicleId!!
                                    )
                            )

                            // The finish item takes the route's finished flag and this END
                            // geofence's visited flag.
                            items.add(GeofencingFinishItem(route.getFinished(), it.getVisited()))
                        }
                        // Unlike the other types, the selection is stored here even on a finished
                        // route, though setRoleAndLocationToGeofenceDao writes only when none is
                        // stored yet.
                        TYPE.MILESTONE -> {
                            setRoleAndLocationToGeofenceDao(it, currentRouteModel)

                            // When the list already ends in a task, getTaskItemListForGeofence
                            // puts a divider before this geofence's tasks so the two groups stay
                            // apart.
                            var lastTaskItem = false
                            if (items.isNotEmpty() && items.last() is GeofencingTaskItem) {
                                lastTaskItem = true
                            }

                            items.addAll(
                                    getTaskItemListForGeofence(
                                            it,
                                            lastTaskItem,
                                            roleId!!,
                                            vehicleId!!
                                    )
                            )

                            // stop at the first milestone that is not visited or still has an open task
                            if (!it.getVisited() || (items.last() is GeofencingTaskItem && !(items.last() as GeofencingTaskItem).model.done)) {
                                // Example: milestone A visited with every task done, milestone B
                                // not visited, so B's tasks are shown and nothing after B, not
                                // even END. The done check looks at the last item of the whole
                                // list, which belongs to an earlier geofence when this milestone
                                // added no tasks.
                                stopped = true
                            }
                        }
                        // A navigation geofence adds no tasks, only a repeated role item when it
                        // directly follows a milestone.
                        TYPE.NAVIGATION -> {
                            if (!route.finished) setRoleAndLocationToGeofenceDao(it, currentRouteModel)

                            if (geofences[geofences.indexOf(it) - 1].type == TYPE.MILESTONE) {
                                items.add(createRoleItem(it))
                            }
                        }
                        TYPE.WAYPOINT -> {
                            if (!route.finished) setRoleAndLocationToGeofenceDao(it, currentRouteModel)

                            // The role item is added before the divider check below, so when it is
                            // added, the list no longer ends in a task and no divider is inserted.
                            if (geofences[geofences.indexOf(it) - 1].type == TYPE.MILESTONE) {
                                items.add(createRoleItem(it))
                            }
                            var lastTaskItem = false
                            if (items.isNotEmpty() && items.last() is GeofencingTaskItem) {
                                lastTaskItem = true
                            }

                            items.addAll(
                                    getTaskItemListForGeofence(
                                            it,
                                            lastTaskItem,
                                            roleId!!,
                                            vehicleId!!
                                    )
                            )

                        }
                    }
                }
            }

        }



        return items
    }

    /**
     * Marks the clicked geofence and every unvisited geofence of the current route whose position
     * is not after it, stamping each with the current role and vehicle. Example: positions 1 to 4,
     * 1 already visited, 3 clicked, so 2 and 3 are marked. The loop breaks at the clicked id, so
     * geofences the query returns after it are never looked at.
     */
    fun setGeofenceVisited(geofenceId: Long) {

        val globalPreferences = GlobalPreferences.getInstance()
        val currentRouteModel = globalPreferences.getCurrentRoute()

        // find clicked geofencing and setElements
        val unvisitedGeofences = GeofencingQuries.getGeofencesForRoute(currentRouteModel.routeId!!)
        val clickedGeofence = GeofencingQuries.getGeofence(geofenceId)

        val visitedGeofences: MutableList<Geofences> = mutableListOf()

        for (geofence in unvisitedGeofences) {
            if (!geofence.getVisited() && geofence.position <= clickedGeofence.position!!) {
                geofence.setVisited(true)
                geofence.setSelected_role_id(currentRouteModel.roleId)
                geofence.setSelected_vehicle_id(currentRouteModel.vehicleId)

                visitedGeofences.add(geofence)
                if (geofence.getId() == clickedGeofence.getId()) break
            }
        }

        val daoSession = DatabaseController.getDaoSession()
        // Writes all changed rows in one transaction rather than one update per geofence.
        daoSession.geofencesDao.updateInTx(visitedGeofences)

        // Only the clicked fence is unregistered from the client; earlier geofences marked visited
        // here stay registered.
        removeGeofenceFromList(listOf(geofenceId.toString()))

        Log.i("GeoFencingController", "SetGeoFence Visited $geofenceId")
    }

    /**
     * Builds an info dialog for a vehicle: image loaded with Glide from vehicle.image behind a
     * fixed prefix, the name in the corporate link color, the info passed through
     * Utils.prepareContent, and one close button. createDialog gets no callback.
     */
    fun createRoleDialog(layoutInflater: LayoutInflater, context: Context, vehicle: Vehicles) : Dialog {
        val dialogHelper = MeaDialogHelper()
        val infoView = layoutInflater.inflate(R.layout.dialog_geofencing_info, null)

        // dontAnimate and dontTransform show the image as loaded, with no crossfade and no
        // resizing transformation.
        Glide.with(context)
                .load("https://cms.example" + vehicle.image)
                .apply(RequestOptions().dontAnimate().dontTransform())
                .into(infoView.findViewById<ImageView>(R.id.image))

        infoView.findViewById<MeaRegularTextView>(R.id.title).text = vehicle.name

        infoView.findViewById<MeaRegularTextView>(R.id.title).setTextColor(MeaColor.getInstance().corporateLinkColor)

        infoView.findViewById<MeaRegularTextView>(R.id.text).text =
                Utils.prepareContent(vehicle.info)
        infoView.findViewById<MeaRegularTextView>(R.id.text).setTextColor(MeaColor.getInstance().fontColor)

        dialogHelper.setContentView(infoView)
        dialogHelper.setNegativeButton(L.get(LKey.GENERAL_BTN_CLOSE))
        dialogHelper.removePaddings()

        return MeaDialogHelper.createDialog(null)
    }

    /**
     * Same layout as createRoleDialog but filled from a task, with continue and close buttons; the
     * caller's callback handles both buttons.
     */
    fun createWaypointDialog(layoutInflater: LayoutInflater, context: Context, tasks: Tasks, buttonCallback: MeaDialogHelper.DialogCallback): Dialog {
        val dialogHelper = MeaDialogHelper()
        val infoView = layoutInflater.inflate(R.layout.dialog_geofencing_info, null)

        Glide.with(context)
                .load("https://cms.example" + tasks.image)
                .apply(RequestOptions().dontAnimate().dontTransform())
                .into(infoView.findViewById<ImageView>(R.id.image))

        infoView.findViewById<MeaRegularTextView>(R.id.title).text = tasks.title

        infoView.findViewById<MeaRegularTextView>(R.id.title).setTextColor(MeaColor.getInstance().corporateLinkColor)

        infoView.findViewById<MeaRegularTextView>(R.id.text).text =
                Utils.prepareContent(tasks.info)
        infoView.findViewById<MeaRegularTextView>(R.id.text).setTextColor(MeaColor.getInstance().fontColor)

        dialogHelper.setContentView(infoView)
        dialogHelper.setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE))
        dialogHelper.setNegativeButton(L.get(LKey.GENERAL_BTN_CLOSE))
        dialogHelper.removePaddings()
        // Set right before createDialog; createFinishDialog passes true at the same point.
        MeaDialogHelper.blockDismiss(false)
        return MeaDialogHelper.createDialog(buttonCallback)
    }

    /**
     * Builds the end-of-route dialog, which asks for an email address and sends the route's PDF
     * export to it. The field is filled in advance when a logged-in user has an email in their
     * profile.
     */
    fun createFinishDialog(layoutInflater: LayoutInflater): Dialog {
        val dialogHelper = MeaDialogHelper()
        val finishView = layoutInflater.inflate(R.layout.dialog_geofencing_finish, null)

        // set Colors
        finishView.findViewById<MeaRegularTextView>(R.id.finishTitle).text = L.get(LKey.GEOFENCING_LBL_CONGRATULATION)
        finishView.findViewById<MeaRegularTextView>(R.id.finishTitle).setTextColor(MeaColor.getInstance().corporateLinkColor)

        finishView.findViewById<ImageView>(R.id.finishImage).setColorFilter(MeaColor.getInstance().corporateLinkColor)

        finishView.findViewById<MeaRegularTextView>(R.id.finishText).text = L.get(LKey.GEOFENCING_LBL_CONGRATULATION_TEXT)
        finishView.findViewById<MeaRegularTextView>(R.id.finishText).setTextColor(MeaColor.getInstance().fontColor)

        finishView.findViewById<MeaLabeledEditTextView>(R.id.finishEmail).setInputHint(L.get(LKey.ALERT_MSG_EMAIL_NOT_VALID))
        finishView.findViewById<MeaLabeledEditTextView>(R.id.finishEmail).input.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        finishView.findViewById<MeaIcoMoonTextView>(R.id.editIcon).setTextColor(MeaColor.getInstance().corporateLinkColor)

        finishView.findViewById<MeaRegularTextView>(R.id.errorText).text = L.get(LKey.GEOFENCING_LBL_VALID_EMAIL)

        // Both checks are needed: the profile is read only for a logged-in user, and only a
        // non-null email is put into the field.
        if (UserManager.isLoggedIn() && UserPreferences.profile!!.email != null) {
            finishView.findViewById<MeaLabeledEditTextView>(R.id.finishEmail).setInputText(UserPreferences.profile!!.email!!)
        }

        dialogHelper.setContentView(finishView)
        dialogHelper.setPositiveButton(L.get(LKey.GENERAL_BTN_SEND))
        dialogHelper.setNegativeButton(L.get(LKey.GENERAL_BTN_CLOSE))
        dialogHelper.removePaddings()
        MeaDialogHelper.blockDismiss(true)
        // Declared before createDialog so the callback can refer to the dialog; it is assigned
        // before any button can be clicked.
        var dialog: Dialog? = null
        // Locks both buttons while a send is running; it is cleared again on a blank or invalid
        // address and on a send error, while success dismisses the dialog.
        var blockButtons = false
        dialog = MeaDialogHelper.createDialog(object : MeaDialogHelper.DialogCallback {
            override fun onPositiveButtonClicked() {
                if (!blockButtons) {
                    blockButtons = true
                    finishView.findViewById<MeaRegularTextView>(R.id.errorText).visibility = View.GONE
                    // A blank field shows the error text without calling the validator; a
                    // non-blank but invalid address shows the same text in the else branch below.
                    if (finishView.findViewById<MeaLabeledEditTextView>(R.id.finishEmail).input.text!!.isBlank()) {
                        finishView.findViewById<MeaRegularTextView>(R.id.errorText).visibility = View.VISIBLE
                        blockButtons = false
                    } else if (Utils.validateEmail(finishView.findViewById<MeaLabeledEditTextView>(R.id.finishEmail).input.text.toString())) {

                            val globalPreferences = GlobalPreferences.getInstance()
                            val currentRouteModel = globalPreferences.getCurrentRoute()

                            // show a waiting text on the positive button while sending
                            dialog!!.findViewById<MeaMediumTextView>(R.id.dialogPositiveButton).text = L.get(LKey.GENERAL_LBL_PLEASE_WAIT)

                            // The route id comes from the current route at click time, not from
                            // when the dialog was built.
                            sendPDFExport(
                                    currentRouteModel.routeId!!,
                                    finishView.findViewById<MeaLabeledEditTextView>(R.id.finishEmail).input.text.toString(),
                                    GlobalPreferences.getInstance().getCurrentConventionString(),
                                    {
                                        // success
                                        dialog!!.dismiss()
                                    },
                                    {
                                        // error
                                        dialog!!.findViewById<MeaMediumTextView>(R.id.dialogPositiveButton).text = L.get(LKey.GENERAL_BTN_SEND)
                                        // Restores the send label and unlocks the buttons so the
                                        // user can retry after a failed send.
                                        blockButtons = false
                                    })
                        } else {
                            blockButtons = false
                            finishView.findViewById<MeaRegularTextView>(R.id.errorText).visibility = View.VISIBLE
                        }
                    }
            }

            // Close is ignored while a send is running, so the dialog cannot be closed under a
            // pending request.
            override fun onNegativeButtonClicked() {
                if (!blockButtons) {
                    dialog!!.dismiss()
                }
            }
        })
        return dialog!!
    }

    /**
     * Saves the task as done in the local database first, then reports it to the server. Both
     * handlers are empty, so the local done flag stays set even when the request fails.
     */
    fun setTasksDone(task: Tasks, roleId: Long, vehicleId: Long) {
        task.setDone(true)
        DatabaseController.getDaoSession().tasksDao.update(task)
        val currentRouteModel = GlobalPreferences.getInstance().getCurrentRoute()

        sendTask(task.getId(),
                 roleId,
                 vehicleId,
                 currentRouteModel.routeId!!,
                 GlobalPreferences.getInstance().getCurrentConventionString(),
                 {
                     //success
                 },
                 { })
    }

    private fun getTaskItemListForGeofence(currentGeofence: Geofences, lastItemIsTaskItem: Boolean, roleId: Long, vehicleId: Long): List<BaseGefofencingTaskItem<*>> {
        val taskItems: ArrayList<BaseGefofencingTaskItem<*>> = ArrayList()
        val tasks = GeofencingQuries.getTasksForGeofence(currentGeofence.id, roleId, vehicleId)

        // The leading divider is added only when this geofence has tasks, so an empty geofence
        // leaves no stray divider.
        if (lastItemIsTaskItem && tasks.isNotEmpty()) {
            taskItems.add(GeofencingDividertem())
        }

        var instructionTask: Tasks? = null

        tasks.forEach {

            // Comparing with tasks.last() uses equality, so only a task equal to the final one
            // counts as last.
            if (it.type == "instruction" && it != tasks.last()) {
                instructionTask = it
            } else {
                taskItems.add(GeofencingTaskItem(it, currentGeofence, currentGeofence.getVisited()))

                if (tasks.last() != it) {
                    taskItems.add(GeofencingDividertem())
                }
            }
        }

        if (instructionTask != null) {
            taskItems.add(GeofencingDividertem())
            taskItems.add(GeofencingTaskItem(instructionTask!!, currentGeofence, currentGeofence.getVisited()))
        }

        return taskItems
    }

    /**
     * Stores the current route's role and vehicle only when no role is stored yet (null or 0), so
     * an earlier choice is kept; it writes a single row.
     */
    private fun setRoleAndLocationToGeofenceDao(currentGeofence: Geofences, currentRouteModel: CurrentRouteModel) {
        if (currentGeofence.getSelected_role_id() == null || currentGeofence.getSelected_role_id() == 0L) {
            currentGeofence.setSelected_role_id(currentRouteModel.roleId)
            currentGeofence.setSelected_vehicle_id(currentRouteModel.vehicleId)

            val daoSession = DatabaseController.getDaoSession()
            daoSession.geofencesDao.update(currentGeofence)
        }
    }

    /**
     * Loads the role and vehicle by the ids stored on the geofence, so these must be set before it
     * is called; the label is the role's name.
     */
    private fun createRoleItem(currentGeofence: Geofences): GeofencingRoleItem {

        val role = DatabaseController.getDaoSession().rolesDao.load(currentGeofence.getSelected_role_id())
        val vehicle = DatabaseController.getDaoSession().vehiclesDao.load(currentGeofence.getSelected_vehicle_id())
        return GeofencingRoleItem(role.name, vehicle)

    }

    /**
     * Wraps the ids in a GeofencingTask and reports it with notification-style loading. Both
     * handlers are registered before enqueue, the response reaches the success handler through
     * toString and the error handler gets only the code.
     */
    private fun sendTask(taskId: Long, roleId: Long, vehicleId: Long, routeId: Long, conventionId: String, successHandler: (response: String) -> Unit, errorHandler: (errorCode: Int) -> Unit) {
        val task = GeofencingTask(taskId, roleId, vehicleId, routeId)
        val pCaller = PCall<StatusResponse>(NetworkController.api.sendFinishedTask(conventionId, task))

        with(pCaller) {
            setLoadingType(eLoadingType.NOTIFICATION)
            onSuccess { _, response ->
                successHandler.invoke(response.toString())
            }

            onError { errorCode, _, _ ->
                errorHandler.invoke(errorCode)
            }

            enqueue()
        }
    }

    /**
     * Sends the role and vehicle choice with a timestamp in whole seconds, using view-style
     * loading rather than notification style.
     */
    fun sendRole(roleId: Long, vehicleId: Long, routeId: Long, conventionId: String, successHandler: (response: String) -> Unit, errorHandler: (errorCode: Int) -> Unit) {
        // Integer division drops the milliseconds; for example 12_345 ms becomes 12.
        val dateInSec = System.currentTimeMillis() / 1000
        val roleSelection = GeofencingRoleSelection(roleId, vehicleId, routeId, dateInSec)
        val pCaller = PCall<StatusResponse>(NetworkController.api.sendGeofencingRole(conventionId, roleSelection))

        with(pCaller) {
            setLoadingType(eLoadingType.VIEW)
            onSuccess { _, response ->
                successHandler.invoke(response.toString())
            }

            onError { errorCode, _, _ ->
                errorHandler.invoke(errorCode)
            }

            enqueue()
        }
    }

    /**
     * Asks the server to send the route's export to the given email address; createFinishDialog
     * uses the two handlers to dismiss or unlock its buttons.
     */
    fun sendPDFExport(routeId: Long, email: String, conventionId: String, successHandler: (response: String) -> Unit, errorHandler: (errorCode: Int) -> Unit) {

        val exportTask = GeofencingExport(routeId, email)
        val pCaller = PCall<StatusResponse>(NetworkController.api.sendGeofencingExport(conventionId, exportTask))

        with(pCaller) {
            setLoadingType(eLoadingType.NOTIFICATION)
            onSuccess { _, response ->
                successHandler.invoke(response.toString())
            }

            onError { errorCode, _, _ ->
                errorHandler.invoke(errorCode)
            }

            enqueue()
        }
    }

    /**
     * Sends START_ACTION to GeofencingGPSService through the application context of the current
     * activity.
     */
    fun startGPSService() {
        val startIntent = Intent(Controller.getInstance().getCurrentActivity(), GeofencingGPSService::class.java)
        startIntent.action = GeofencingGPSService.START_ACTION
        Controller.getInstance().getCurrentActivity().applicationContext.startService(startIntent)
    }

    /**
     * Stopping also goes through startService, with STOP_ACTION, so the service has to handle
     * stopping itself when it gets that action.
     */
    fun stopGPSService() {
        val stopIntent = Intent(Controller.getInstance().getCurrentActivity(), GeofencingGPSService::class.java)
        stopIntent.action = GeofencingGPSService.STOP_ACTION
        Controller.getInstance().getCurrentActivity().applicationContext.startService(stopIntent)
    }


    // region used for GeoFencingApi


    fun startGeoFencingAPI(geofencesList: List<Geofences>) {
        // Clears every fence registered through the cached PendingIntent before a new set is
        // added, so fences from an earlier call do not stay active.
        removeAllGeofences()
        if (geofencesList.isNotEmpty()) {
            // The client is obtained only for a non-empty list; with an empty list the method only
            // removes the old fences.
            geofencingClient = LocationServices.getGeofencingClient(Controller.getInstance().getCurrentActivity())

            geofenceList.clear()
            geofencesList.forEach {
                // Radius in meters with a floor of 50: a stored radius of 20 becomes 50, and 120
                // stays 120.
                val geofenceRadius = if (it.radius.toFloat() < 50f) {
                    50.0f
                } else {
                    it.radius.toFloat()
                }
                // The request id is the database id as a string, which is what setGeofenceVisited
                // passes to removeGeofenceFromList.
                geofenceList.add(Geofence.Builder()
                                         // Set the request ID of the geofence. This is a string to
                                         // identify this geofence.
                                         .setRequestId(it.id.toString())
                                         // Set the circular region of this geofence.
                                         .setCircularRegion(it.latitude, it.longitude, geofenceRadius)
                                         .setExpirationDuration(Geofence.NEVER_EXPIRE)

                                         .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                                         .build())
            }

            // Registration is asynchronous; success does nothing, and a failure is only logged,
            // leaving geofenceList filled.
            geofencingClient?.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())?.run {

                addOnSuccessListener { }
                addOnFailureListener { e ->
                    Log.e("geofencingClient", "addGeofences failed")
                    Log.ex(e)
                }

            }

        }

    }

    /**
     * Removes every fence registered with the cached PendingIntent; geofenceList is left as it is,
     * and startGeoFencingAPI clears it itself.
     */
    fun removeAllGeofences() {
        geofencingClient?.removeGeofences(getGeofencePendingIntent())
    }

    /**
     * Removes fences by request id; the local list is filtered only after the client reports
     * success, so a failed removal leaves it unchanged.
     */
    private fun removeGeofenceFromList(toRemoveId: List<String>) {

        geofencingClient?.removeGeofences(toRemoveId)?.run {
            addOnSuccessListener {
                geofenceList = ArrayList(geofenceList.filterNot { toRemoveId.contains(it.requestId) })
            }
        }
    }

    /**
     * Built from the current geofenceList, so it must be called after that list is filled;
     * INITIAL_TRIGGER_ENTER makes a fence fire right away when the device is already inside it at
     * registration.
     */
    private fun getGeofencingRequest(): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofences(geofenceList)
        }.build()
    }

    /**
     * Reuses the cached intent so that addGeofences and removeGeofences use the same
     * PendingIntent.
     */
    private fun getGeofencePendingIntent(): PendingIntent {

        if (geofencePendingIntent != null) {
            return geofencePendingIntent!!
        }

        val receiverIntent = Intent(Controller.getInstance().getCurrentActivity(), GeofenceBroadcastReceiver::class.java)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching broadcast intent.
        // FLAG_MUTABLE lets Play Services add the geofencing event data to the intent it delivers
        // to GeofenceBroadcastReceiver.
        geofencePendingIntent = PendingIntent.getBroadcast(Controller.getInstance().getCurrentActivity(), 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        return geofencePendingIntent!!
    }
    // endregion
}
