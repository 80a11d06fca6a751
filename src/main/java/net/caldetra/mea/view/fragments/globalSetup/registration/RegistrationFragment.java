/*
 * Registration screen created without arguments; the base screen titles it "Registration" unless a
 * name is set.
 */
package net.caldetra.mea.view.fragments.globalSetup.registration;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Registration.
 */
public class RegistrationFragment extends ScreenFragment {

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }
}
