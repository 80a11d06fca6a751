/*
 * Profile screen created without arguments; the base screen titles it "ProfileOverview" unless
 * setName gives another name.
 */
package net.caldetra.mea.view.fragments.profile.overview;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Profile, including the ticket.
 */
public class ProfileOverviewFragment extends ScreenFragment {

    public static ProfileOverviewFragment newInstance() {
        return new ProfileOverviewFragment();
    }
}
