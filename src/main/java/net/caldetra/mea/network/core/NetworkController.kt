package net.caldetra.mea.network.core

import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Utils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Shows or hides the loading state of a running call. */
interface NetworkListener {
    fun onLoading(options: LoadingOptions, show: Boolean)
}

/** Told of every failed call whose caller asked for central error handling. */
interface HttpErrorListener {
    fun onHttpError(errorCode: Int, message: String)
}

/** Asked to restore the login session after the server answered 401. */
interface SessionRecoveryListener {
    fun onSessionExpired()
}

/** Told by the session recovery whether the session is back. */
fun interface SessionRecoveryCallback {
    fun onSessionRecovery(recovered: Boolean)
}

/**
 * Builds the HTTP client for the CMS whose address is the setting GlobalPreferences.getServerUrl(),
 * and holds the listeners that every call reports to.
 */
object NetworkController {

    private const val SESSION_HEADER = "X-Session"

    var networkListener: NetworkListener? = null
    var httpErrorListener: HttpErrorListener? = null
    var sessionRecoveryListener: SessionRecoveryListener? = null

    private val mCallsAwaitingSession = ArrayList<PCall<*>>()
    private var mBaseUrl: String? = null
    private var mApi: MeaApi? = null

    /** The calls that got 401 are sent again once the session is back, otherwise they fail. */
    val sessionRecoveryCallback = SessionRecoveryCallback { recovered ->
        val calls = synchronized(mCallsAwaitingSession) {
            mCallsAwaitingSession.toList().also { mCallsAwaitingSession.clear() }
        }
        calls.forEach { if (recovered) it.resend() else it.fail(401, "session expired", null) }
    }

    /** Rebuilt whenever the server address setting has changed. */
    val api: MeaApi
        @Synchronized get() {
            val baseUrl = GlobalPreferences.getInstance().getServerUrl()
            if (mApi == null || baseUrl != mBaseUrl) {
                val client = OkHttpClient.Builder()
                        .addInterceptor { chain ->
                            val session = UserPreferences.sessionIdentifier
                            val request = chain.request().newBuilder()
                            if (session.isNotEmpty()) {
                                request.header(SESSION_HEADER, session)
                            }
                            chain.proceed(request.build())
                        }
                        .build()
                mApi = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        // answers arrive on the network thread, so PCall's pre-success step runs there
                        .callbackExecutor { it.run() }
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(MeaApi::class.java)
                mBaseUrl = baseUrl
            }
            return mApi!!
        }

    internal fun awaitSession(call: PCall<*>) {
        val first = synchronized(mCallsAwaitingSession) {
            mCallsAwaitingSession.add(call)
            mCallsAwaitingSession.size == 1
        }
        if (first) {
            Utils.runInUiThread { sessionRecoveryListener!!.onSessionExpired() }
        }
    }
}
