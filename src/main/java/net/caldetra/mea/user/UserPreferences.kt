/*
 * Keeps the logged-in user's session id, refresh token, stay-logged flag and profile in a private
 * preferences file. Each property reads or writes that file on every access, so nothing is held in
 * memory between calls.
 */
package net.caldetra.mea.user

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.model.refac.profile.Profile

/**
 * The logged-in user's session and profile, kept in the shared preferences of the current
 * application.
 */
object UserPreferences {

    private const val PREFERENCES_NAME = "user_preferences"
    private const val SESSION_IDENTIFIER = "session_identifier"
    private const val REFRESH_TOKEN = "refresh_token"
    private const val STAY_LOGGED = "stay_logged"
    private const val PROFILE = "profile"

    private val gson = Gson()

    /**
     * Fetched anew on each access from the Controller's current application, which must already be
     * set before any property is used.
     */
    private val prefs: SharedPreferences
        get() = Controller.getInstance().getCurrentApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** The CMS session of the logged-in user, "" when logged out. */
    var sessionIdentifier: String
        get() = prefs.getString(SESSION_IDENTIFIER, "")!!
        set(value) = prefs.edit().putString(SESSION_IDENTIFIER, value).apply()

    var refreshToken: String?
        get() = prefs.getString(REFRESH_TOKEN, null)
        set(value) = prefs.edit().putString(REFRESH_TOKEN, value).apply()

    var stayLogged: Boolean
        get() = prefs.getBoolean(STAY_LOGGED, false)
        set(value) = prefs.edit().putBoolean(STAY_LOGGED, value).apply()

    /**
     * Stored as Gson JSON, so each read parses a new Profile. Changing the returned object stores
     * nothing until it is assigned back. Assigning null puts a null string, which removes the key,
     * so the next read returns null.
     */
    var profile: Profile?
        get() = prefs.getString(PROFILE, null)?.let { gson.fromJson(it, Profile::class.java) }
        set(value) = prefs.edit().putString(PROFILE, value?.let { gson.toJson(it) }).apply()
}
