/*
 * Provides the root layout of the camera-permission screen, which the fragment inflates and drives
 * through IScannerPermissionView. initializeView must run after inflation: it finds child views by
 * id, applies MeaColor background and font colours, sets the info and button texts, and forwards
 * button clicks to viewListener. getDropdown returns the view that the fragment passes to the
 * title bar's more-button helper.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.permission

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class ScannerPermissionViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CoordinatorLayout(context, attrs, defStyleAttr), IScannerPermissionView {

    /**
     * The getter always returns this layout itself, whatever was assigned; assignments only land
     * in mView.
     */
    override var view: View
        get() = this
        set(value) {
            mView = value
        }
    /**
     * Set by the fragment right after inflation and null until then.
     */
    override var viewListener: IScannerPermissionView.IScannerPermissionViewListener? = null
    override var grantAccessText: String? = null


    private var mView: View? = null


    private val colors = MeaColor.getInstance()

    override fun initializeView() {
        val infoView: MeaRegularTextView = findViewById(R.id.qrScannerInfo)

        setBackgroundColor(colors.getBackgroundColor())


        //TODO: to lkeys
        infoView.text = "Zur Suche nach QR Codes benötigt die \n" +
                        "App Zugriff auf die Kamera Ihres Gerätes."

        findViewById<MeaRegularTextView>(R.id.qrScannerInfo).setTextColor(colors.getFontColor())
        findViewById<LinearLayout>(R.id.nextButtonBackground).setBackgroundColor(colors.getBackgroundColor())

        findViewById<MeaButton>(R.id.nextButton).apply {

            //TODO: to lkeys
            text = "Zugriff erteilen"

            // The safe call makes a click do nothing while no listener is set.
            setOnClickListener { viewListener?.onGrantPermissionsClicked() }
        }
    }

    override fun getDropdown(): View {
        return findViewById<RelativeLayout>(R.id.clickToHideMoreButton)
    }
}
