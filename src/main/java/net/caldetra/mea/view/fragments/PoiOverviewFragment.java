/*
 * Points-of-interest screen; the optional route is stored under "route" and shown among its
 * arguments.
 */
package net.caldetra.mea.view.fragments;

/**
 * Points of interest.
 */
public class PoiOverviewFragment extends ScreenFragment {

    public PoiOverviewFragment() {
    }

    public PoiOverviewFragment(String route) {
        arguments().putString("route", route);
    }
}
