/*
 * Contract for a camera scanner view exposing a non-null root view, a nullable ZXing scanner view
 * and a dropdown.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.camera

import android.view.View

import me.dm7.barcodescanner.zxing.ZXingScannerView

interface IScannerCameraView {

    var view: View

    var viewListener: IScannerCameraViewListener?

    val dropdown: View?

    val scannerView: ZXingScannerView?

    fun initializeView()

    interface IScannerCameraViewListener
}
