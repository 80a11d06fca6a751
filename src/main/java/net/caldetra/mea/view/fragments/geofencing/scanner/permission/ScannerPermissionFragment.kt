/*
 * Shows a screen asking for camera access before QR scanning, and opens the camera screen once
 * access is granted. newInstance stores an optional task id in the arguments, and onCreate reads
 * it back. onCreateView inflates the permission view and wires its grant button to
 * PermissionHelper's camera request. The system's answer arrives in onRequestPermissionsResult,
 * which opens ScannerCameraFragment with the same task id, offers the app settings page, or shows
 * a refusal toast. onStart registers this fragment as back-button and activity-result target, and
 * onDestroy removes both registrations.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.permission

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import net.caldetra.mea.R
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.PermissionHelper
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.geofencing.permissions.PermissionsFragment
import net.caldetra.mea.view.fragments.geofencing.scanner.camera.ScannerCameraFragment
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingController

class ScannerPermissionFragment : MeaFragment(), BackButtonListener {

    companion object {
        private val TAG: String = ScannerPermissionFragment::class.java.simpleName
        @JvmStatic
        fun newInstance(taskId: Long?): ScannerPermissionFragment = ScannerPermissionFragment().also {
            it.arguments = Bundle().also { bundle ->
                if (taskId != null && taskId != 0L) {
                    bundle.putLong(GeofencingController.ARG_MILESTONE, taskId)
                }
            }
        }
    }

    /**
     * Stays null only if the fragment has no arguments; otherwise onCreate sets it to the stored
     * id, or to 0 when none was stored.
     */
    private var taskId: Long? = null
    override fun getName(): String { TODO("not implemented") }
    override fun setName(mName: String) { TODO("not implemented") }

    private var permissionView: IScannerPermissionView? = null
    /**
     * Handed to the view in onCreateView and called from its grant button; the outcome of the
     * request comes back through onRequestPermissionsResult.
     */
    val viewListener = object : IScannerPermissionView.IScannerPermissionViewListener {
        override fun onGrantPermissionsClicked() {
            permissionHelper.requestCameraPermission(this@ScannerPermissionFragment)
        }
    }

    private val permissionHelper = PermissionHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let{ args ->
            taskId = args.getLong(GeofencingController.ARG_MILESTONE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must be a ScannerPermissionViewImpl, or this cast throws a
        // ClassCastException.
        permissionView = inflater.inflate(R.layout.fragment_geofencing_scanner_permission, container, false) as ScannerPermissionViewImpl
        permissionView?.viewListener = viewListener
        return permissionView as View
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // initializeView looks up child views by id, so it must run after inflation has finished.
        permissionView?.initializeView()
    }

    override fun onStart() {
        super.onStart()

        disableMenuButton()
        setTitle(L.get(LKey.SCANNER_LBL_QR_SCANNER))

        setBigTitlebarIconAndDesc(R.drawable.qrcode, L.get(LKey.GEOFENCING_NAV_TITLE_SCANNER))
        addProgressToBigTitlebar(2, 4)

        TitlebarMoreButtonHelper.generateDropdownOnboarding(permissionView?.getDropdown(), this)


        // Lets backButtonPressed receive back presses; onDestroy removes this listener again.
        mActivity.setBackButtonListener(this)


        // Cleared back to null in onDestroy so the activity does not keep routing results here.
        mActivity.setFragmentForCustomActivityResult(this)


        // The left button always goes back to PermissionsFragment (no back stack entry, reverse
        // animation), whatever the taskId, unlike backButtonPressed.
        enableLeftMultiPurposeButton(R.drawable.back_icon, View.OnClickListener {
            mViewController.changeFragment(
                    PermissionsFragment.newInstance(),
                    false,
                    true,
                    true
            )
        })
    }

    /**
     * Only the first entry of grantResults is checked. An empty array, as when the request is
     * cancelled, counts as not granted and falls through to the rationale check.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionsResult triggered")
        when {
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                Toast.makeText(mActivity, "Camera permission is now granted", Toast.LENGTH_SHORT).show()
                // Switches to the camera screen 300 ms after the toast, on the current thread's
                // looper, and passes the same task id on.
                Handler().postDelayed({
                    mViewController.changeFragment(
                        ScannerCameraFragment.newInstance(taskId),
                        false,
                        false
                    )
                }, 300)
            }
            // On a denial, a false rationale result means the system will not show the prompt
            // again, so the user is offered the settings page instead.
            !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) -> {
                val builder: AlertDialog.Builder? = AlertDialog.Builder(mActivity)
                builder?.setMessage("You need Camera for this app. Please turn on GPS in Settings.")
                        ?.setTitle("Unable to find current position")
                        ?.setCancelable(false)
                        ?.setPositiveButton(
                                "Settings",
                                { _, _ ->
                                    val myIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    // the details screen needs the package to show
                                    myIntent.data = Uri.fromParts("package", mActivity.packageName, null)
                                    // Opens this app's system details page, where the permission
                                    // can be turned on; nothing here checks the permission again
                                    // on return.
                                    startActivity(myIntent)
                                }
                        )
                        ?.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                builder?.create()?.show()
            }
            else -> Toast.makeText(mActivity, "Camera permission was not granted", Toast.LENGTH_SHORT).show()

        }
    }

    override fun onDestroy() {
        mActivity.removeBackButtonListener(this)
        mActivity.setFragmentForCustomActivityResult(null)
        super.onDestroy()

    }

    /**
     * With a real task id, the activity's own back handling runs. With a null or 0 id, it goes to
     * PermissionsFragment, the same as the left title-bar button.
     */
    override fun backButtonPressed() {
        if (taskId != null && taskId != 0L)
            mActivity.handleBackButton()
        else
            mViewController.changeFragment(
                    PermissionsFragment.newInstance(),
                    false,
                    true,
                    true
            )
    }


}
