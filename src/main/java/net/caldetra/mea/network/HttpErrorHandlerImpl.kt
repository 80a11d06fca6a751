package net.caldetra.mea.network

import android.widget.Toast
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.network.core.HttpErrorListener
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

/** Logs a failed call and tells the user that the server could not be reached or refused. */
object HttpErrorHandlerImpl : HttpErrorListener {

    private const val TAG = "HttpErrorHandler"

    override fun onHttpError(errorCode: Int, message: String) {
        Log.e(TAG, "$errorCode $message")
        Toast.makeText(Controller.getInstance().getCurrentApplication(), L.get(LKey.ALERT_MSG_SERVER_ERROR_2), Toast.LENGTH_SHORT).show()
    }
}
