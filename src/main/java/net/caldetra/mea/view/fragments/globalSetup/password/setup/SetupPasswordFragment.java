package net.caldetra.mea.view.fragments.globalSetup.password.setup;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Sets or resets the password from a mail token (arguments tokenSetup or setupResetPw).
 */
public class SetupPasswordFragment extends ScreenFragment {
}
