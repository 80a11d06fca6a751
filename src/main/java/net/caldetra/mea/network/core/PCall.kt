package net.caldetra.mea.network.core

import net.caldetra.mea.model.refac.ErrorStruct
import net.caldetra.mea.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends one API call in the background. While it runs, the loading state of [loadingType] is
 * shown. The pre-success handler runs on the network thread, before the success handler, so what
 * arrived can be stored there; the success and error handlers run on the UI thread. A 401 asks
 * the session recovery for a new session and sends the call once more.
 *
 * The handlers that get the response (or the error) as their receiver are passed by name
 * (successHandler =, errorHandler =); the others take their values as declared lambda parameters.
 */
class PCall<T>(private var call: Call<T>) {

    @JvmField
    var loadingType: eLoadingType? = null

    private var preSuccessHandler: (T.() -> Unit)? = null
    private var successHandler: ((Int, T) -> Unit)? = null
    private var errorHandler: ((Int, String, Throwable?) -> Unit)? = null
    private var reportErrors = true
    private var sessionRecoveryTried = false

    fun setLoadingType(type: eLoadingType) {
        loadingType = type
    }

    /** [handler] gets the response as its receiver. */
    fun onPreSuccess(handler: T.() -> Unit) {
        preSuccessHandler = handler
    }

    /** [successHandler] gets the response as its receiver. */
    fun onSuccess(successHandler: T.() -> Unit) {
        this.successHandler = { _, response -> response.successHandler() }
    }

    /** [handler] gets the HTTP status code and the response. */
    fun onSuccess(handler: (Int, T) -> Unit) {
        successHandler = handler
    }

    /** [errorHandler] gets the error (HTTP status code, or -1 when no answer came) as its receiver. */
    fun onError(errorHandler: ErrorStruct.() -> Unit) {
        this.errorHandler = { code, _, _ -> ErrorStruct(code).errorHandler() }
    }

    /** [handler] gets the HTTP status code (-1 when no answer came), the message and the exception if any. */
    fun onError(handler: (Int, String, Throwable?) -> Unit) {
        errorHandler = handler
    }

    /** @param reportErrors whether a failure also goes to NetworkController.httpErrorListener */
    fun enqueue(reportErrors: Boolean = true) {
        this.reportErrors = reportErrors
        showLoading(true)
        send()
    }

    internal fun resend() {
        call = call.clone()
        send()
    }

    internal fun fail(code: Int, message: String, throwable: Throwable?) {
        Utils.runInUiThread {
            showLoading(false)
            if (reportErrors) {
                NetworkController.httpErrorListener?.onHttpError(code, message)
            }
            errorHandler?.invoke(code, message, throwable)
        }
    }

    private fun send() {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    val body = response.body()!!
                    preSuccessHandler?.invoke(body)
                    Utils.runInUiThread {
                        showLoading(false)
                        successHandler?.invoke(response.code(), body)
                    }
                } else if (response.code() == 401 && !sessionRecoveryTried && NetworkController.sessionRecoveryListener != null) {
                    sessionRecoveryTried = true
                    NetworkController.awaitSession(this@PCall)
                } else {
                    fail(response.code(), response.message(), null)
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                fail(-1, t.toString(), t)
            }
        })
    }

    private fun showLoading(show: Boolean) {
        loadingType?.let { NetworkController.networkListener?.onLoading(LoadingOptions(it), show) }
    }
}
