package net.caldetra.mea.view.fragments;

/**
 * Leaderboard.
 */
public class GamificationOverviewFragment extends ScreenFragment {
}
