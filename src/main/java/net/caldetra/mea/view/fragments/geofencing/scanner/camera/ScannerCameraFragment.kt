/*
 * Scans QR codes with a ZXing scanner view. When a code holds this app's schema, the current
 * convention and a numeric vehicle id, it writes the vehicle id and task id into the current route
 * in GlobalPreferences and switches to RoleFragment. onStart attaches this fragment as the result
 * handler and posts a delayed camera start, but only if camera permission is already granted;
 * otherwise onRequestPermissionsResult starts the camera. onStop cancels a pending start and stops
 * the camera. The task id goes from newInstance through the arguments bundle to onCreate, and
 * backButtonPressed branches on it.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

import me.dm7.barcodescanner.zxing.ZXingScannerView

import net.caldetra.mea.R
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.MeaVibrator
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.geofencing.permissions.PermissionsFragment
import net.caldetra.mea.view.fragments.geofencing.role.RoleFragment
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingController

class ScannerCameraFragment : MeaFragment(), ZXingScannerView.ResultHandler, BackButtonListener {

    /**
     * Set in onCreate. newInstance always sets a bundle, and Bundle.getLong returns 0 for a
     * missing key, so newInstance(null) leaves 0L here, not null. backButtonPressed treats 0L like
     * null, while handleResult copies the value into the route as it is.
     */
    private var taskId: Long? = null

    private var cameraView : IScannerCameraView? = null

    private val cameraHandler = Handler(Looper.getMainLooper())
    /**
     * Kept as a single Runnable instance so that removeCallbacks in onStop matches the one posted
     * in onStart.
     */
    private val startCamera = Runnable { cameraView?.scannerView!!.startCamera() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            taskId = it.getLong(GeofencingController.ARG_MILESTONE)
        }
    }

    val viewListener: IScannerCameraView.IScannerCameraViewListener = object : IScannerCameraView.IScannerCameraViewListener {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The layout root is cast to ScannerCameraViewImpl, so a layout with another root type
        // throws ClassCastException here. The same object serves as both the fragment's view and
        // cameraView.
        cameraView = inflater.inflate(R.layout.fragment_geofencing_scanner, container, false) as ScannerCameraViewImpl
        cameraView?.viewListener = viewListener
        return cameraView as ScannerCameraViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // initializeView configures child views of the inflated layout, so it runs once the view
        // exists and before onStart starts the camera.
        cameraView?.initializeView()
    }

    override fun onStart() {
        super.onStart()
        disableMenuButton()
        setTitle(L[LKey.SCANNER_LBL_QR_SCANNER])
        TitlebarMoreButtonHelper.generateDropdownOnboarding(cameraView?.dropdown, this)
        // Both registrations are made on every start but are undone only in onDestroy.
        mActivity.setFragmentForCustomActivityResult(this)
        mActivity.setBackButtonListener(this)
        // The title-bar back button goes straight to PermissionsFragment without changing the
        // route, unlike backButtonPressed.
        enableLeftMultiPurposeButton(R.drawable.back_icon, View.OnClickListener {
            mViewController.changeFragment(PermissionsFragment.newInstance(), false, true, true)
        })

        // Without permission, nothing is attached or started here; onRequestPermissionsResult does
        // both once the user grants access.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraView?.scannerView!!.setResultHandler(this@ScannerCameraFragment)

            // Start camera after a short delay; onStop cancels a start that is still pending
            cameraHandler.postDelayed(startCamera, 300)
        }
    }

    override fun onStop() {
        cameraHandler.removeCallbacks(startCamera)
        // Clearing the result handler before stopping means no scan is delivered to a stopped
        // fragment.
        if (cameraView?.scannerView != null) {
            // Stop camera on stop, as onStart starts it
            cameraView?.scannerView!!.setResultHandler(null)
            cameraView?.scannerView!!.stopCamera()
        }
        super.onStop()
    }

    override fun onDestroy() {
        mActivity.removeBackButtonListener(this)
        mActivity.setFragmentForCustomActivityResult(null)

        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionsResult triggered")
        // Only the first entry of grantResults is checked. An empty array, as on a cancelled
        // request, counts as a denial.
        if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mActivity, "Camera permission is now granted", Toast.LENGTH_SHORT).show()
            lockBigTitlebar()
            cameraView?.scannerView!!.setResultHandler(this@ScannerCameraFragment)
            // Here the camera starts at once, without the delay used in onStart.
            cameraView?.scannerView!!.startCamera()
        } else {
            val showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
            if (!showRationale) {
                // no rationale to show: direct the user to the app settings
                val builder = AlertDialog.Builder(mActivity)
                builder.setMessage("You need Camera for this app. Please turn on GPS in Settings.")
                        .setTitle("Unable to find current position")
                        .setCancelable(false)
                        .setPositiveButton("Settings"
                        ) { dialog, which ->
                            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // A package URI with this app's name opens its own details screen,
                            // where camera access can be turned on.
                            intent.data = Uri.fromParts("package", mActivity.packageName, null)
                            startActivity(intent)
                        }
                        .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                val alert = builder.create()
                alert.show()
            } else {
                Toast.makeText(mActivity, "Camera permission was not granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun getName(): String {
        TODO("not implemented")
    }

    override fun setName(mName: String) {
        TODO("not implemented")
    }

    /**
     * Every QR code triggers the beep and vibration before its content is checked.
     * ZXingScannerView pauses the preview after delivering a result, so each branch that does not
     * navigate calls resumeCameraPreview to keep scanning.
     */
    override fun handleResult(rawResult: Result?) {
        // Only QR results are acted on; any other format is ignored without feedback, and the
        // scanner takes the next code.
        if (rawResult!!.barcodeFormat == BarcodeFormat.QR_CODE) {
            val appContext = mActivity.applicationContext
            val beepUri = Uri.parse("android.resource://${mActivity.packageName}/${R.raw.beep}")
            val ringtone = RingtoneManager.getRingtone(appContext, beepUri)
            ringtone.play()

            MeaVibrator.vibrate(mActivity)

            val scannedText = rawResult.text.trim()

            // The schema may appear anywhere in the text, not only at its start. Text without it
            // shows a toast and scanning continues.
            if (scannedText.contains(mActivity.getString(R.string.custom_schema))) {
                // For text like "<schema>//conv1/vehicle/42", convention is "conv1" (first segment
                // after "//") and id is 42 (after the last "/"). Without "//" convention is empty,
                // and without a numeric last segment id is null.
                val convention = scannedText.split("//").getOrElse(1) { "" }.split("/")[0]
                val id = scannedText.substring(scannedText.lastIndexOf("/") + 1).toLongOrNull()
                // A code for another convention, or one without a vehicle id, is ignored silently
                // (the scanner takes the next code); only the current convention's codes advance
                // the flow.
                if (convention == GlobalPreferences.getInstance().currentConventionString && id != null) {
                    // Both ids are set and written back through the currentRoute setter before the
                    // fragment changes. With no task given, taskId is 0L here.
                    val currentRoute = GlobalPreferences.getInstance().currentRoute
                    currentRoute.vehicleId = id
                    currentRoute.taskId = taskId
                    GlobalPreferences.getInstance().currentRoute = currentRoute
                    mViewController.changeFragment(RoleFragment.newInstance(), false, true)
                } else {
                    cameraView?.scannerView!!.resumeCameraPreview(this)
                }
            } else {
                Toast.makeText(mActivity, "QR-Code invalid", Toast.LENGTH_LONG).show()
                cameraView?.scannerView!!.resumeCameraPreview(this)
            }
        } else {
            cameraView?.scannerView!!.resumeCameraPreview(this)
        }
    }

    /**
     * With a nonzero task id, only the route's taskId is cleared and the activity handles the back
     * press. Otherwise the route's vehicleId is cleared and the flow returns to
     * PermissionsFragment. For example, newInstance(7) takes the first branch, while
     * newInstance(null) leaves taskId at 0L and takes the second.
     */
    override fun backButtonPressed() {
        if (taskId != null && taskId != 0L) {
            val currentRoute = GlobalPreferences.getInstance().currentRoute
            currentRoute.taskId = null
            GlobalPreferences.getInstance().currentRoute = currentRoute
            mActivity.handleBackButton()
        } else {
            val currentRoute = GlobalPreferences.getInstance().currentRoute
            currentRoute.vehicleId = null
            GlobalPreferences.getInstance().currentRoute = currentRoute

            mViewController.changeFragment(PermissionsFragment.newInstance(), false, true, true)
        }
    }

    companion object {
        private val TAG = ScannerCameraFragment::class.java.simpleName

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment ScannerCameraFragment.
         */
        @JvmStatic
        fun newInstance(taskId: Long?): ScannerCameraFragment {
            val fragment = ScannerCameraFragment()
            val args = Bundle()
            // Null and zero both leave the key out of the bundle, so the two cases behave the same
            // later.
            if (taskId != null && taskId != 0L) {
                args.putLong(GeofencingController.ARG_MILESTONE, taskId)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
