/*
 * Acts as the root view of the scanner layout and gives the fragment its ZXing scanner view and
 * the title-bar dropdown anchor. initializeView must run after inflation, since it sets the
 * scanner child to decode only QR codes with autofocus and styles the searching label.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.camera

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.google.zxing.BarcodeFormat

import kotlinx.android.synthetic.main.fragment_geofencing_scanner.view.*

import me.dm7.barcodescanner.zxing.ZXingScannerView

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

class ScannerCameraViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), IScannerCameraView {

    /**
     * The getter always returns this layout itself; an assigned value is stored in hostView
     * instead.
     */
    override var view: View
        get() = this
        set(value) {hostView = value}
    private var hostView: View? = null

    override var viewListener: IScannerCameraView.IScannerCameraViewListener? = null

    private val colors:MeaColor = MeaColor.getInstance()

    override fun initializeView() {
        setBackgroundColor(colors.backgroundColor)

        val formats = ArrayList<BarcodeFormat>()
        formats.add(BarcodeFormat.QR_CODE)

        scannerView.setFormats(formats)
        scannerView.setAutoFocus(true)
        scannerView.setAspectTolerance(0.5f)


        searchingLabel.typeface = TypeFaces.italic
        searchingLabel.background.setColorFilter(Color.parseColor("#99000000") , PorterDuff.Mode.MULTIPLY)
        searchingLabel.text = L[LKey.SCANNER_LBL_SEARCHING]
    }

    override val dropdown: View
        get() {
            return clickToHideMoreButton
        }

    override val scannerView: ZXingScannerView
        get() {
            // Looked up by id on every access rather than cached, so each call returns the child
            // currently in the layout.
            return findViewById(R.id.scannerView)
        }

    companion object
}
