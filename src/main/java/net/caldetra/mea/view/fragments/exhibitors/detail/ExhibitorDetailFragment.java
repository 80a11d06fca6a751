/*
 * Exhibitor detail screen; newInstance stores the exhibitor id as a long under "exhibitorId",
 * which the base screen then lists.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Exhibitor detail.
 */
public class ExhibitorDetailFragment extends ScreenFragment {

    public static ExhibitorDetailFragment newInstance(long exhibitorId) {
        ExhibitorDetailFragment fragment = new ExhibitorDetailFragment();
        fragment.arguments().putLong("exhibitorId", exhibitorId);
        return fragment;
    }
}
