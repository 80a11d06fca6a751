package net.caldetra.mea.view.fragments.globalSetup.login

import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager

object LoginController {

    /**
     * Logs out on the device alone and leaves the convention whose data is incomplete, so that it
     * is loaded anew when entered again; the login screen follows.
     */
    fun internalLogout() {
        UserManager.logout()
        GlobalPreferences.getInstance().setCurrentConvention("")
        ViewController.getInstance().changeFragment(LoginFragment.newInstance(), false, false)
    }
}
