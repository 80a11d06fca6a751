package net.caldetra.mea.view.fragments;

/**
 * Person profile.
 */
public class PersonsDetailsFragment extends ScreenFragment {

    /** As the system re-creates it, from its saved arguments. */
    public PersonsDetailsFragment() {
    }

    public PersonsDetailsFragment(String personId) {
        arguments().putString("personId", personId);
    }
}
