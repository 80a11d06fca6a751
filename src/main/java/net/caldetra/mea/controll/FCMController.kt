package net.caldetra.mea.controll

import net.caldetra.mea.model.refac.push.PushRegistration
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.settings.GlobalPreferences

/** The device's push registration at the CMS. */
object FCMController {

    /** Registers this device again, in the current language and with the user's push choice. */
    fun updateCMSRegistration() {
        val preferences = GlobalPreferences.getInstance()
        PCall(NetworkController.api.registerPush(PushRegistration(
                preferences.getUUID(),
                preferences.getCurrentLanguage(),
                preferences.getUserEnabledPush()
        ))).enqueue(false)
    }
}
