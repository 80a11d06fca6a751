package net.caldetra.mea.controll.refac.user

import net.caldetra.mea.view.fragments.profile.ProfileController

/** Brings the logged-in user's data (the profile) up to date with the server. */
object UserDataController {

    fun syncUserData() {
        ProfileController.fetchGlobalProfile({}, null)
    }
}
