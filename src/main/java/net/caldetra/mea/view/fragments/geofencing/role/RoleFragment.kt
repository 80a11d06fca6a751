/*
 * Shows the role selection step of a geofencing route for the vehicle stored in the current route
 * from GlobalPreferences. The fragment inflates a RoleViewImpl and gives it a label and the roles
 * from GeofencingQuries. Only after that does it ask the view to build itself. When the user
 * continues, the listener writes the chosen role into the current route and marks the route's task
 * done if it has one. It then either goes straight to GeofencingTasksFragment or goes there from
 * inside the first callback passed to GeofencingController.sendRole. Both the hardware back button
 * and the titlebar back button return to ScannerCameraFragment for the route's task.
 */
package net.caldetra.mea.view.fragments.geofencing.role

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.database.customQueries.GeofencingQuries
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.model.greenDao.DaoSession
import net.caldetra.mea.model.greenDao.Tasks
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.geofencing.scanner.camera.ScannerCameraFragment
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingController
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingTasksFragment

class RoleFragment : MeaFragment(), BackButtonListener {
    private var view : IRoleView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a RoleViewImpl, otherwise this cast throws a ClassCastException.
        // The listener is attached here so it is in place before initializeView wires the Next
        // button.
        this.view = inflater.inflate(R.layout.fragment_geofencing_role, container, false) as RoleViewImpl
        this.view?.let {
            this.view!!.setViewListener(viewListener)
        }
        return this.view as RoleViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        // set view data here
        view?.let {
            view!!.setRoleLabelText(L.get(LKey.GEOFENCING_LBL_ROLE_SELECTION))
        }

        // vehicleId!! throws if the stored route has no vehicle, so this screen requires a route
        // with a vehicle id set.
        val currentRoute = GlobalPreferences.getInstance().currentRoute
        this.view?.let { view ->
            view.setRoleList(GeofencingQuries.getRolesFromVehicleId(currentRoute.vehicleId!!))
        }

        // This has to run last, because initializeView reads the label and dereferences the role
        // list set above.
        this.view?.let {
            this.view!!.initializeView()
        }
    }

    override fun onStart() {
        super.onStart()
        disableMenuButton()
        setTitle(L.get(LKey.GEOFENCING_NAV_TITLE_ROLE_SHORT))
        setBigTitlebarIconAndDesc(R.drawable.rolepicking, L.get(LKey.GEOFENCING_NAV_TITLE_ROLE))
        addProgressToBigTitlebar(3, 4)
        TitlebarMoreButtonHelper.generateDropdownOnboarding(view?.dropdown, this)

        // Registered on every start and removed only in onDestroy.
        mActivity.setBackButtonListener(this)

        // Leads to the same destination as backButtonPressed.
        enableLeftMultiPurposeButton(R.drawable.back_icon, View.OnClickListener {
            val currentRoute = GlobalPreferences.getInstance().currentRoute
            mViewController.changeFragment(ScannerCameraFragment.newInstance(currentRoute.taskId), false, true, true)
        })
    }

    override fun onDestroy() {
        mActivity.removeBackButtonListener(this)
        super.onDestroy()
    }

    override fun backButtonPressed() {
        val currentRoute = GlobalPreferences.getInstance().currentRoute
        mViewController.changeFragment(ScannerCameraFragment.newInstance(currentRoute.taskId), false, true, true)
    }

    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String) {

    }

    val viewListener = object : IRoleView.IRoleViewListener {
        override fun onNextClicked(selectedRoleId: Long?, tracking: Boolean) {
            val currentRoute = GlobalPreferences.getInstance().currentRoute
            // The selection is stored on the route before it is used. The roleId!! calls below
            // depend on the view passing a non-null id.
            currentRoute.roleId = selectedRoleId

            // A null or 0 taskId means there is no scanned task to mark done.
            if(currentRoute.taskId != null && currentRoute.taskId != 0L) {
                val dao : DaoSession = DatabaseController.getDaoSession()
                val task: Tasks = dao.tasksDao.load(currentRoute.taskId!!)
                GeofencingController.setTasksDone(task, currentRoute.roleId!!, currentRoute.vehicleId!!)
            }

            // The tracking value is the selected role's tracking flag.
            if (tracking) {
                // On this path, taskId is cleared, the route stored and the screen changed only
                // inside the first callback. If the empty second callback runs instead, the
                // fragment stays put and nothing is stored.
                GeofencingController.sendRole(currentRoute.roleId!!, currentRoute.vehicleId!!, currentRoute.routeId!!, mGlobalPreferences.currentConventionString, { _: String ->
                    currentRoute.taskId = null
                    GlobalPreferences.getInstance().setCurrentRoute(currentRoute)
                    mViewController.changeFragment(GeofencingTasksFragment.newInstance(currentRoute.routeId!!), false, true)
                }, { })
            } else {
                // taskId is cleared before the route is stored, so the saved route no longer
                // points at the task handled above.
                currentRoute.taskId = null
                GlobalPreferences.getInstance().setCurrentRoute(currentRoute)
                mViewController.changeFragment(GeofencingTasksFragment.newInstance(currentRoute.routeId!!), false, true)
            }
        }
    }

    companion object {
        private val TAG = RoleFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): RoleFragment {
            // The argument bundle is empty, and nothing in this fragment reads it.
            val fragment = RoleFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
