/*
 * Contract for a scanner permission view with a grant-access text and a listener called when
 * granting permissions is clicked.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.permission

import android.view.View

interface IScannerPermissionView {

    var view: View

    var viewListener: IScannerPermissionViewListener?

    var grantAccessText: String?

    fun getDropdown(): View?

    fun initializeView()

    interface IScannerPermissionViewListener {
        fun onGrantPermissionsClicked()
    }
}
