/*
 * Contract for a permissions view with three setters marking mobile data, GPS and push as active,
 * and a listener for each of their clicks plus next.
 */
package net.caldetra.mea.view.fragments.geofencing.permissions

import android.view.View

interface IPermissionsView {

    var viewListener: IPermissionsViewListener?

    var view: View?

    fun getDropdown(): View?

    fun initializeView()

    fun setMobileDataToActive()

    fun setGpsToActive()

    fun setPushToActive()

    interface IPermissionsViewListener {
        fun onMobileDataClicked()

        fun onGpsClicked()

        fun onPushClicked()

        fun onNextClicked()
    }
}
