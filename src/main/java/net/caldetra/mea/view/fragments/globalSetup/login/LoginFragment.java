/*
 * Login screen with no arguments, so its title falls back to "Login".
 */
package net.caldetra.mea.view.fragments.globalSetup.login;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Login.
 */
public class LoginFragment extends ScreenFragment {

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }
}
