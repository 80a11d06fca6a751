package net.caldetra.mea.view.fragments.globalSetup.login

import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.settings.GlobalPreferences

object LoginController {

    /**
     * Leaves the convention whose data is incomplete, so that it is loaded anew when entered
     * again, and opens the login screen, which logs out on the device alone.
     */
    fun internalLogout() {
        GlobalPreferences.getInstance().setCurrentConvention("")
        ViewController.getInstance().changeFragment(LoginFragment.newInstance(), false, false)
    }
}
