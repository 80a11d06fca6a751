package net.caldetra.mea.view.fragments.geofencing.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.view.fragments.MeaFragment

class GeofencingNavigationFragment : MeaFragment(), BackButtonListener {

    companion object {
        @JvmStatic
        fun newInstance(geofences: ArrayList<GeoItem>) = GeofencingNavigationFragment()
                .apply {
                    arguments = Bundle().apply {

                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_geofencing_navigation, container, false)
    }

    /**
     * The back listener is registered on every start and removed in onStop, so it is active only
     * while the fragment is visible.
     */
    override fun onStart() {
        super.onStart()
        enableBackButton()
        mActivity.setBackButtonListener(this)

    }


    override fun onStop() {
        mActivity.removeBackButtonListener(this)
        super.onStop()
    }

    /**
     * Back press is handed to the activity's own back handling.
     */
    override fun backButtonPressed() {
        mActivity.handleBackButton()
    }
}
