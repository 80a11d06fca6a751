package net.caldetra.mea.view.fragments;

/**
 * Convention home screen.
 */
public class DashboardFragment extends ScreenFragment {
}
