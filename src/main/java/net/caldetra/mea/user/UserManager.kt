package net.caldetra.mea.user

/**
 * Login state of the user: logged in while a session is stored.
 */
object UserManager {

    fun isLoggedIn(): Boolean {
        return UserPreferences.sessionIdentifier.isNotEmpty()
    }

    /** Drops the session, its refresh token and the profile. */
    fun logout() {
        UserPreferences.sessionIdentifier = ""
        UserPreferences.refreshToken = null
        UserPreferences.profile = null
    }
}
