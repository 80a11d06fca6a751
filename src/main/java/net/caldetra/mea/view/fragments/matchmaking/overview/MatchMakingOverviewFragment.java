/*
 * Matchmaking screen; newInstance stores the group id array under "groupIds", which the base
 * screen prints in brackets, e.g. groupIds: [1, 2].
 */
package net.caldetra.mea.view.fragments.matchmaking.overview;

import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Matchmaking groups.
 */
public class MatchMakingOverviewFragment extends ScreenFragment {

    public static MatchMakingOverviewFragment newInstance(String[] groupIds) {
        MatchMakingOverviewFragment fragment = new MatchMakingOverviewFragment();
        fragment.arguments().putStringArray("groupIds", groupIds);
        return fragment;
    }
}
