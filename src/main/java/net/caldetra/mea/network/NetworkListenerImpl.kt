package net.caldetra.mea.network

import android.view.View
import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.network.core.LoadingOptions
import net.caldetra.mea.network.core.NetworkListener
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.util.Utils

/**
 * Shows and hides the activity's loading screen for VIEW calls; NOTIFICATION calls load in the
 * background and leave the screen usable.
 */
object NetworkListenerImpl : NetworkListener {

    override fun onLoading(options: LoadingOptions, show: Boolean) {
        if (options.loadingType != eLoadingType.VIEW) {
            return
        }
        Utils.runInUiThread {
            Controller.getInstance().getCurrentActivity()?.findViewById<View>(R.id.loadingScreen)?.visibility =
                    if (show) View.VISIBLE else View.GONE
        }
    }
}
