/*
 * Convention picker screen; it can be built empty or with a data string stored under "data".
 */
package net.caldetra.mea.view.fragments.convention.overview;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Convention picker.
 */
public class ConventionOverviewFragment extends ScreenFragment {

    public ConventionOverviewFragment() {
    }

    public ConventionOverviewFragment(String data) {
        arguments().putString("data", data);
    }
}
