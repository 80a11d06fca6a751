package net.caldetra.mea.view.fragments;

/**
 * Person profile.
 */
public class PersonsDetailsFragment extends ScreenFragment {

    public PersonsDetailsFragment(String personId) {
        arguments().putString("personId", personId);
    }
}
