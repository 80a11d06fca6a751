/*
 * Shows the consent screen for one geofencing route and, once the user accepts, stores that route
 * as the current one and moves on to the permissions screen. newInstance puts the route id into
 * the arguments bundle, and onCreate reads it back. onStart then loads the Routes record and uses
 * it to fill the title bar and the acceptance text. The layout is inflated as AcceptanceViewImpl
 * and given viewListener, then initialized in onViewCreated. The close button stores an empty
 * CurrentRouteModel and goes back instead.
 */
package net.caldetra.mea.view.fragments.geofencing.acceptance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.database.customQueries.GeofencingQuries
import net.caldetra.mea.model.greenDao.Routes
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.geofencing.CurrentRouteModel
import net.caldetra.mea.view.fragments.geofencing.permissions.PermissionsFragment

class AcceptanceFragment : MeaFragment() {

    private var view: IAcceptanceView? = null

    private var routeId: Long? = null

    private var currentRoute: Routes? = null

    /**
     * Uses currentRoute, which is loaded in onStart, so it expects onStart to have run before the
     * accept button is clicked.
     */
    val viewListener: IAcceptanceView.IAcceptanceViewListener = object : IAcceptanceView.IAcceptanceViewListener {
        override fun onAcceptClicked() {
            val currentRouteModel = CurrentRouteModel(currentRoute!!.id)
            GlobalPreferences.getInstance().currentRoute = currentRouteModel
            mViewController.changeFragment(PermissionsFragment.newInstance(), false, true)
        }
    }

    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the bundle lacks the key, Bundle.getLong returns 0, not null, so routeId is only
            // null when there are no arguments at all.
            routeId = it.getLong(ARG_ROUTE_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_geofencing_acceptance, container, false) as AcceptanceViewImpl
        view.setViewListener(viewListener)
        this.view = view
        return view
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        this.view?.initializeView()
    }

    override fun onStart() {
        super.onStart()
        disableMenuButton()
        // The route is fetched again on every start, so the title bar and text are rebuilt from
        // stored data each time the fragment becomes visible.
        currentRoute = GeofencingQuries.getRouteForId(routeId!!)
        setTitle(currentRoute!!.info_title_short)
        setBigTitlebarIconAndDesc(R.drawable.securitynote, currentRoute!!.info_title)
        addProgressToBigTitlebar(0, 4)
        TitlebarMoreButtonHelper.generateDropdownOnboarding(view?.getDropdown(), this)

        enableLeftMultiPurposeButton(R.drawable.close_icon, View.OnClickListener {
            // A default-constructed model replaces the stored route, unlike the accept path, which
            // stores this route's id.
            val currentRouteModel = CurrentRouteModel()
            GlobalPreferences.getInstance().currentRoute = currentRouteModel
            mActivity.handleBackButton()
        })
        // Joins the route info and the localized privacy note with an HTML line break; the view
        // turns this markup into display text.
        this.view?.setAcceptanceText("${currentRoute!!.info}<br>${L.get(LKey.GEOFENCING_HERE_PRIVACY)}")
    }


    companion object {

        private val TAG = AcceptanceFragment::class.java.simpleName

        /**
         * The same key is used for writing in newInstance and for reading in onCreate.
         */
        val ARG_ROUTE_ID = "routeId"

        @JvmStatic
        fun newInstance(routeId: Long) =
                AcceptanceFragment().apply {
                    arguments = Bundle().apply {
                        putLong(ARG_ROUTE_ID, routeId)
                    }
                }
    }
}
