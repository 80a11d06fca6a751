/*
 * Forgot-password screen created without arguments, so the base screen titles it "ForgotPassword"
 * and lists nothing.
 */
package net.caldetra.mea.view.fragments.globalSetup.password.forgot;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Forgot password.
 */
public class ForgotPasswordFragment extends ScreenFragment {

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }
}
